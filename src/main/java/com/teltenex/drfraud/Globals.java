/*
 * Holds mutable static state that the scene activities share: the ad load and close times, their
 * gap in seconds, UFP and the server base.
 */
package com.teltenex.drfraud;

import java.util.Date;

public class Globals {

    public static String UserEmailID;
    public static String USERIMEI;
    public static String UFP="";

    public static String SPARROWSERVER="http://www.appserver.example";
    public static String BIGFOOT="";


    //Date Time variables
    public static Date ADLOADTIME;
    public static Date ADENDTIME;
    public static long DURA;

}
