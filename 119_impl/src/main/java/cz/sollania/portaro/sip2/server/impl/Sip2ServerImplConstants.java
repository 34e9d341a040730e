package cz.sollania.portaro.sip2.server.impl;

public class Sip2ServerImplConstants {

	/**
	 * Username usera s právy pro zpracování a vyhodnocení požadavků přijatých přes SIP2 protokol
	 */
	public static final String SIP2_SERVER_USER_USERNAME = "verbissip2server";
	
	public static class ExemplarIdentifierPrefix {
		
		/**
		 * Splits the prefix from the value in an exemplar identifier, for example "loan-id:42".
		 */
		public static final String DELIMITER = ":";
		public static final String LOAN_ID = "loan-id";
		
	}
	
}
