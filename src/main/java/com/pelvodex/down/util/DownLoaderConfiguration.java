/*
 * Holds the settings for one download setup: host lists, file suffixes, and limits for retries,
 * threads, speed checks and minimum size. It is built through the nested Builder, and the
 * constructor copies every Builder field, so the Builder defaults (15, 5, 5 and 2048) replace the
 * zero initialisers of the outer class.
 */
package com.pelvodex.down.util;

public class DownLoaderConfiguration {
	
	String[] locallHost;
	
	String[] sourceHost;
	
	String[] shortDownHost;
	
	String[] ipHost;
	
	String[] downFileSuffix;
	
	int checkHighSpeedTimes=0;
	
	int maxRetriesNum=0;
	
	int maxThreadNum=0;
	
	int minDownSize=0;
	
	/**
	 * Copies all nine Builder fields; the arrays are shared by reference, so later changes to a
	 * Builder's array elements also show in configurations already built from it.
	 */
	public DownLoaderConfiguration(Builder builder){
		downFileSuffix = builder.downFileSuffix;
		locallHost = builder.locallHost;
		sourceHost = builder.sourceHost;
		shortDownHost = builder.shortDownHost;
		ipHost = builder.ipHost;
		checkHighSpeedTimes= builder.checkHighSpeedTimes;
		maxRetriesNum= builder.maxRetriesNum;
		maxThreadNum= builder.maxThreadNum;
		minDownSize= builder.minDownSize;
	}
	
	public static class Builder{
		String[] locallHost=null;
		
		String[] sourceHost=null;;
		
		String[] shortDownHost=null;
		
		String[] ipHost=null;
		
		/**
		 * Has no initialiser, so it stays null unless setDownFileSuffix is called.
		 */
		String[] downFileSuffix; 
		
		int checkHighSpeedTimes=15;
		
		int maxRetriesNum=5;
		
		int maxThreadNum=5;
		
		/**
		 * 1024 * 2 = 2048.
		 */
		int minDownSize=1024*2;
		
		
		public DownLoaderConfiguration build(){
			return new DownLoaderConfiguration(this);
		}
		
		public Builder setDownFileSuffix(String[] downFileSuffix){
			this.downFileSuffix=downFileSuffix;
			return this;
		}
		
		/**
		 * Sets all four host lists in one call; any argument passed as null stays null in the
		 * built configuration.
		 */
		public Builder setDownlHost(String[] locallHost,
								String[] sourceHost,
								String[] shortDownHost,
								String[] ipHost){
			this.locallHost=locallHost;
			this.sourceHost=sourceHost;
			this.shortDownHost=shortDownHost;
			this.ipHost=ipHost;
				return this;
		}
		
		public Builder setCheckHighSpeedTimes(int checkHighSpeedTimes){
			this.checkHighSpeedTimes=checkHighSpeedTimes;
			return this;
		}
		
		public Builder setMaxRetriesNum(int maxRetriesNum){
			this.maxRetriesNum=maxRetriesNum;
			return this;
		}
		
		public Builder setMaxThreadNum(int maxThreadNum){
			this.maxThreadNum=maxThreadNum;
			return this;
		}
		
		public Builder setMinDownSize(int minDownSize){
			this.minDownSize=minDownSize;
			return this;
		}
	}
}
