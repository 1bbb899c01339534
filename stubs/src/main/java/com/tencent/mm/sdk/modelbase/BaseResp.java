// Stand-in for the WeChat SDK's BaseResp, written from the app's callers.
// getType(): 1 = answer to SendAuth (log-in), 5 = answer to a pay request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
