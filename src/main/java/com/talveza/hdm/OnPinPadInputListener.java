package com.talveza.hdm;

/**
 * 密码键盘结果回调
 */
public interface OnPinPadInputListener {
	/**
	 * 输入PIN结果
	 * @param result 状态码
	 * @param pinBlock pinBlock数据，若输入为空或成功且需要PNIPBLOCK需要
	 */
	public void onInputResult(int result, byte[] pinBlock);

	/**
	 * Reports failure as text, separate from the status code given to onInputResult.
	 */
	public void onError(String msg);

	/**
	 * Called on each key press; keyCode takes the values in InputPinResult.
	 */
	public void onSendKey(byte keyCode);
}
