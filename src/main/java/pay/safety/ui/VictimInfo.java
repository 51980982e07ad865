package pay.safety.ui;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * Serializable structure describing the victim: name, ID card number, phone number and QQ number.
 * Used as part of a ReportRecord.
 */
public final class VictimInfo extends gu{
	
	public String name = "";
	public String victimIdCard = "";
	public String victimPhone = "";
	public String victimQq = "";
	
	public VictimInfo()
	{
	}

	public gu newInit()
	{
		return new VictimInfo();
	}

	/**
	 * Null strings are skipped. name takes FraudRecord.victimName, and the indexes 0 to 3 must
	 * stay paired with readFrom.
	 */
	public void writeTo(gt _os)
	{
		if(this.name != null)
			_os.c(this.name, 0);
		if(this.victimIdCard != null)
			_os.c(this.victimIdCard, 1);
		if(this.victimPhone != null)
			_os.c(this.victimPhone, 2);
		if(this.victimQq != null)
			_os.c(this.victimQq, 3);
	}

	public void readFrom(gs _is)
	{
		this.name = _is.a(0, false);
		this.victimIdCard = _is.a(1, false);
		this.victimPhone = _is.a(2, false);
		this.victimQq = _is.a(3, false);
	}
}
