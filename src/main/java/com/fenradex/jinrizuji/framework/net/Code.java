/*
 * Shared integer result codes: zero means success and minus one means error.
 */
package com.fenradex.jinrizuji.framework.net;

public class Code {
	public static final int Code_Success = 0;
	public static final int Code_Error = -1;
}
