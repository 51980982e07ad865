package pay.safety.ui;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * Serializable structure describing a fraud occurrence: date, loss amount, victim type, fraud type and free-text description.
 * Used as the first component of a ReportRecord. The date is a required field.
 */
public final class FraudSummary extends gu{
	
	public String date = "";
	public float amount = 0;
	public int victimType = 0;
	public int fraudType = 0;
	public String fraudInfo = "";
	
	public FraudSummary()
	{
	}

	public gu newInit()
	{
		return new FraudSummary();
	}
	
	public void writeTo(gt _os)
	{
		// date, victimType and fraudType are always written. amount is left out when it is 0, and
		// fraudInfo when it is null.
		_os.c(this.date, 0);
		if(this.amount != 0)
			_os.a(this.amount, 1);
		_os.a(this.victimType, 2);
		_os.a(this.fraudType, 3);
		if(this.fraudInfo != null)
			_os.c(this.fraudInfo, 4);
	}

	public void readFrom(gs _is)
	{
		// date is the only field read with true. The others use false.
		this.date = _is.a(0, true);
		this.amount = _is.a(this.amount, 1, false);
		this.victimType = _is.a(this.victimType, 2, false);
		this.fraudType = _is.a(this.fraudType, 3, false);
		this.fraudInfo = _is.a(4, false);
	}
}
