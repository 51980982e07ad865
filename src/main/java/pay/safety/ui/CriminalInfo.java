/*
 * Writes each non-null string under tags 0 to 4 with gt.c and reads the same tags back with gs.a,
 * so readFrom and writeTo must keep the same tag per field; newInit gives a fresh empty instance.
 */
package pay.safety.ui;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * Serializable structure holding the offender's details: name, bank, account, phone and free-text description.
 * Used as part of a ReportRecord.
 */
public final class CriminalInfo extends gu{
	
	public String name = "";
	public String bankName = "";
	public String criminalAccount = "";
	public String criminalPhone = "";
	public String criminalExtra = "";
	
	public CriminalInfo()
	{
	}

	public gu newInit()
	{
		return new CriminalInfo();
	}

	/**
	 * A null field is skipped, so its tag is absent from the output; FraudRecord.toCriminalInfo
	 * can copy nulls in.
	 */
	public void writeTo(gt _os)
	{
		if(this.name != null)
			_os.c(this.name, 0);
		if(this.bankName != null)
			_os.c(this.bankName, 1);
		if(this.criminalAccount != null)
			_os.c(this.criminalAccount, 2);
		if(this.criminalPhone != null)
			_os.c(this.criminalPhone, 3);
		if(this.criminalExtra != null)
			_os.c(this.criminalExtra, 4);
	}

	public void readFrom(gs _is)
	{
		this.name = _is.a(0, false);
		this.bankName = _is.a(1, false);
		this.criminalAccount = _is.a(2, false);
		this.criminalPhone = _is.a(3, false);
		this.criminalExtra = _is.a(4, false);
	}
}
