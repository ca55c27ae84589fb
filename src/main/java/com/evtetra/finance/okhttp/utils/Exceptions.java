/*
 * Helper that fails a precondition in one call; illegalArgument never returns normally, it always
 * throws IllegalArgumentException with the message.
 */
package com.evtetra.finance.okhttp.utils;

/**
 * 异常处理类
 */
public class Exceptions {
        public static void illegalArgument(String msg)
        {
                throw new IllegalArgumentException(msg);
        }
}
