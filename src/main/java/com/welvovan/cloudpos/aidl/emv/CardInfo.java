/*
 * Holds one card number string so it can be passed between processes as an Android Parcelable. The
 * number is written as a single parcel string and read back through the Parcel constructor, which
 * CREATOR (also returned by getCreator) calls when unparcelling.
 */
package com.welvovan.cloudpos.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

public class CardInfo implements Parcelable {
	private String cardno = null;
	
	public static Parcelable.Creator<CardInfo> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.cardno);
	}

	/**
	 * Reads back the single string that writeToParcel wrote. A null card number comes back as
	 * null.
	 */
	public CardInfo(Parcel source) {
		this.cardno = source.readString();
	}

	public CardInfo(String cardno) {
		this.cardno = cardno;
	}

	public static final Parcelable.Creator<CardInfo> CREATOR = new Creator() {

		@Override
		public CardInfo createFromParcel(Parcel in) {
			return new CardInfo(in);
		}

		@Override
		public CardInfo[] newArray(int size) {
			return new CardInfo[size]; 
		}
	};
}
