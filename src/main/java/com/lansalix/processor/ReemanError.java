/*
 * Error codes for API replies: one answer, several answers, or none.
 */
package com.lansalix.processor;

/**
 * Api 相关错误
 */
public class ReemanError {
    public static int ERROR_ONE_ANSWER = 10000;
    public static int ERROR_MUL_ANSWER = 10001;
    public static int ERROR_NO_ANSWER = 10002;
}
