package pay.safety.ui;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * Serializable structure combining a fraud summary, criminal info and victim info into a single report record,
 * plus a free-text field.
 * The static template instances are used to read each nested structure.
 */
public final class ReportRecord extends gu{
	
	/**
	 * These shared static templates are passed to every read in readFrom.
	 */
	static FraudSummary summaryTemplate = new FraudSummary();
	static CriminalInfo criminalTemplate = new CriminalInfo();
	static VictimInfo victimTemplate = new VictimInfo();
	public FraudSummary summary = null;
	public CriminalInfo criminal = null;
	public VictimInfo victim = null;
	public String extraInfo = "";
	
	public ReportRecord()
	{
	}

	public gu newInit()
	{
		return new ReportRecord();
	}

	public void writeTo(gt _os)
	{
		// Each part is written only when non-null. The indexes 0 to 3 must stay paired with
		// readFrom.
		if(this.summary != null)
			_os.a(this.summary, 0);
		if(this.criminal != null)
			_os.a(this.criminal, 1);
		if(this.victim != null)
			_os.a(this.victim, 2);
		if(this.extraInfo != null)
			_os.c(this.extraInfo, 3);
	}

	public void readFrom(gs _is)
	{
		this.summary = (FraudSummary)_is.b(summaryTemplate, 0, false);
		this.criminal = (CriminalInfo)_is.b(criminalTemplate, 1, false);
		this.victim = (VictimInfo)_is.b(victimTemplate, 2, false);
		this.extraInfo = _is.a(3, false);
	}
}
