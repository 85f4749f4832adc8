/*
 * Holds seven optional connection strings and carries them across Android process boundaries
 * through a Parcel. writeToParcel and CREATOR must handle the fields in the same order.
 */
package com.iflytek.cloud.util.connect;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectInfo implements Parcelable
{
	private String id = null;
	private String host = null;
	private String port = null;
	private String path = null;	
	private String token = null;
	private String extra = null;
	private String secret = null;
	
	public ConnectInfo()
	{
		
	}
	
	/**
	 * The extra field has no parameter here and stays null. It is filled only when an instance is
	 * rebuilt from a Parcel.
	 */
	public ConnectInfo(String id, String host, String port, String path,String token, String secret)
	{
		this.id = id;
		this.host = host;
		this.port = port;
		this.path = path;
		this.token = token;
		this.secret = secret;
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getHost()
	{
		return host;
	}		
	
	public String getPath()
	{
		return path;
	}

	/**
	 * The order id, host, port, path, token, extra, secret is the Parcel layout. Adding or
	 * reordering a field here without the same change in createFromParcel shifts every later value
	 * into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(this.id);
		parcel.writeString(this.host);
		parcel.writeString(this.port);
		parcel.writeString(this.path);
		parcel.writeString(this.token);
		parcel.writeString(this.extra);
		parcel.writeString(this.secret);		
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
		
	/**
	 * 用于描述或者创建使用该类的实例
	 */
	public static final Parcelable.Creator<ConnectInfo> CREATOR = new Parcelable.Creator<ConnectInfo>() 
	{

		@Override
		public ConnectInfo[] newArray(int size) {
			return new ConnectInfo[size];
		}

		@Override
		public ConnectInfo createFromParcel(Parcel source) {
			// Each readString must follow the write order exactly, so every value lands back in
			// its own field.
			ConnectInfo instance = new ConnectInfo();
			instance.id = source.readString();
			instance.host = source.readString();
			instance.port = source.readString();
			instance.path = source.readString();
			instance.token = source.readString();
			instance.extra = source.readString();
			instance.secret = source.readString();
			
			return instance;
		}
	}; 
}
