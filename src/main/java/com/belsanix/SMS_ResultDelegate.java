/*
 * Receives response bodies on the Handler's thread, one callback per HTTP verb.
 */
package com.belsanix;

public interface SMS_ResultDelegate {

	void getResultDelegate(SMS_QBQueries.QBQueryType _QueryType, String response);

	void postResultDelegate(SMS_QBQueries.QBQueryType _QueryType, String response);

}
