/*
 * Response to submitting a bill, returning the bill id and an instruction object that holds an
 * orderString.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 账单充值申请提交响应
 */
public class PostBillsResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public long id;
        public InstructionString instructionString;

        public static class InstructionString {
            /**
             * Only this one string is read out of the instruction object.
             */
            public String orderString;
        }
    }
}
