/*
 * Three gender values, with Unknown first at ordinal zero.
 */
package com.bratarel.loginlib.model.enums;

public enum Gender {
    Unknown,
    Male,
    Female
}
