/*
 * The twelve zodiac signs in calendar order, from Aries to Pisces.
 */
package com.bratarel.loginlib.model.enums;

public enum Horoscope {
    Aries,
    Taurus,
    Gemini,
    Cancer,
    Leo,
    Virgo,
    Libra,
    Scorpio,
    Sagittarius,
    Capricorn,
    Aquarius,
    Pisces
}
