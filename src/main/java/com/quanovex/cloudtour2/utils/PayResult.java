/*
 * Parses a payment result string of key={value} pairs separated by semicolons into three fields.
 * Unknown keys are ignored, and any key that is absent stays null, as do all three fields on null
 * input.
 */
package com.quanovex.cloudtour2.utils;

/**
 * 支付宝支付结果，格式为 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // Splitting on "};" leaves every piece but the last without its closing brace. For
        // example, "resultStatus={9000};memo={};result={ok}" gives "resultStatus={9000", "memo={"
        // and "result={ok}", so memo becomes "" and result becomes "ok".
        for (String part : rawResult.split("\\};")) {
            int start = part.indexOf("={");
            if (start < 0) {
                continue;
            }
            String key = part.substring(0, start).trim();
            String value = part.substring(start + 2);
            if (value.endsWith("}")) {
                value = value.substring(0, value.length() - 1);
            }
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            } else if (key.equals("memo")) {
                memo = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
