/*
 * Keeps one report as flat public fields. Each converter builds a new nested structure and copies
 * a fixed subset of the fields into it, and toString joins every field except recordType and
 * status with Chinese labels.
 */
package pay.safety.ui;

/**
 * Fraud report record holding the transaction details, the offender's details and the victim's details.
 * Provides converters that split the record into its summary, criminal and victim structures.
 */
public class FraudRecord{
		public String date;
		public float amount;
		public String fraudInfo;
		public int fraudType;
		public int victimType;
		public String criminalAccount;
		public String bankName;
		public String criminalName;
		public String criminalPhone;
		public String criminalExtra;
		public String victimName;
		public String victimIdCard;
		public String victimPhone;
		public String victimQq;
		public String extraInfo;
		public int recordType;
		public int status;
		
		/**
		 * extraInfo, recordType and status go into none of the three structures.
		 */
		public FraudSummary toFraudSummary(){
			FraudSummary summary = new FraudSummary();
			summary.amount = this.amount;
			summary.fraudInfo = this.fraudInfo;
			summary.fraudType = this.fraudType;
			summary.date = this.date;
			summary.victimType = this.victimType;
			return summary;
		}
		
		public CriminalInfo toCriminalInfo(){
			CriminalInfo info = new CriminalInfo();
			info.criminalAccount = this.criminalAccount;
			info.bankName = this.bankName;
			info.criminalExtra = this.criminalExtra;
			// criminalName lands in CriminalInfo.name; a null here stays null, and that tag is
			// then left out when the structure is written.
			info.name = this.criminalName;
			info.criminalPhone = this.criminalPhone;
			return info;
		}
		
		public VictimInfo toVictimInfo(){
			VictimInfo info = new VictimInfo();
			// victimName becomes VictimInfo.name; the victim fields are copied as they are, so
			// nulls replace the empty-string defaults.
			info.name = this.victimName;
			info.victimIdCard = this.victimIdCard;
			info.victimPhone = this.victimPhone;
			info.victimQq = this.victimQq;
			return info;
		}
		
		@Override
		public String toString(){
			return "日期 ： " + this.date + " 金额 ： " + this.amount + " 诈骗信息 ： " + this.fraudInfo + 
					" 诈骗类型 ： " + this.fraudType + " 受损类型 ： " + this.victimType + 
					" 坏人帐号 ： " + this.criminalAccount + " 银行 ： " + this.bankName + " 坏人 ： " +
					this.criminalName + " 坏人手机 ： " + this.criminalPhone + " 坏人更多信息 ： " + this.criminalExtra +
					" 受损人："+  this.victimName +" 身份证：" + this.victimIdCard + " 受损人手机: " + this.victimPhone +
					" 受损人QQ： " + this.victimQq + " 更多信息：" + this.extraInfo; 
		}

}
