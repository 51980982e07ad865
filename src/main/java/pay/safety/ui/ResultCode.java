package pay.safety.ui;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * Serializable structure wrapping a single required integer status code.
 */
public final class ResultCode extends gu{
	
	public int status = 0;
	
	public ResultCode()
	{
	}

	public gu newInit()
	{
		return new ResultCode();
	}

	public void writeTo(gt _os)
	{
		// status is always written, even when 0, and index 0 must match readFrom.
		_os.a(this.status, 0);
	}

	public void readFrom(gs _is)
	{
		this.status = _is.a(this.status, 0, true);
	}
}
