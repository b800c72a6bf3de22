/*
 * Wraps a set of server operations as static calls that each build one request, send it and unpack
 * the reply into a fresh CommonCls.TOuter. Most calls go through ksoap2 as SOAP 1.1 requests to
 * CommonInfo.server_fullurl, with the SOAP action formed as CommonInfo.NAMESPACE plus "/" plus the
 * method name. The last three calls instead issue an HTTP GET to a handler under
 * CommonInfo.EMWEBSITE and parse the whole body as JSON. Credentials and the token come from the
 * shared statics CommonInfo.userInfo and CommonInfo.getToken(). Failures raised inside each try
 * block are caught and turned into text rather than thrown.
 */
package com.rentevik.yge8;

import android.content.Context;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Has no fields; every method creates its own request, transport and result object per call, so
 * the only state calls share is what they read from CommonInfo.
 */
public class DataFunction {

    // 网络连接测试
    public static String ConnectionTest(Context context) {
        // Unlike the other calls this returns a plain String: the server's reply text on success,
        // or a localized failure message with the exception text, so callers tell the two apart by
        // content only.
        try {
            // 清除DDNS地址缓存
            ServerUrlCls.shareInstance().ddnsCacheClear();
            // The DDNS cache is cleared first and the URL refreshed second; only after both does
            // the transport below read CommonInfo.server_fullurl.
            CommonInfo.RefreshServerFullUrl();
            // 第一步：创建一个SoapObject对象，并指定WebService的命名空间和调用的方法名
            String serviceNameSpacePlusMethodName = CommonInfo.NAMESPACE + "/" + "ConnectionTest";
            SoapObject soapObject = new SoapObject(CommonInfo.NAMESPACE, "ConnectionTest");

            // 第二步：生成调用WebService方法的SOAP请求信息。该信息由SoapSerializationEnvelope对象描述
            // 创建SoapSerializationEnvelope对象,参数**为SOAP使用的版本*
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Both bodyOut and setOutputSoapObject are given the same request object, a pattern
            // repeated in every SOAP call here.
            envelope.bodyOut = soapObject;// 设置SOAP请求信息
            // dotNet makes ksoap2 write parameters in the form ASP.NET web services expect; every
            // SOAP call in this class sets it.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObject);

            // 第三步：生成调用WebService方法的HTTP请求信息
            HttpTransportSE httpTransportSE = new HttpTransportSE(CommonInfo.server_fullurl);
            // 第四步：使用call方法调用WebService方法
            httpTransportSE.call(serviceNameSpacePlusMethodName, envelope);
            // 使用getResponse方法获得WebService方法的返回结果
            return envelope.getResponse().toString();
        } catch (Exception e) {
            // Builds "<login_testfaild text> <exception message>"; if the exception carries no
            // message the string ends in "null".
            return context.getString(R.string.login_testfaild) + " " + e.getMessage();
        }
    }

    /**
     * Unlike the later calls, this takes the credentials as parameters instead of reading
     * CommonInfo.userInfo, and adds TopGroupID and ClientInfo to the request; the raw
     * "M_LoginResult" text is stored in output.s without further parsing.
     */
    public static CommonCls.TOuter M_Login(String userID, String pwd, String dataBase, int topGroupId, String clientInfo) {
        // Every early return and failure path hands back this object with whatever defaults the
        // TOuter constructor sets.
        CommonCls.TOuter output = new CommonCls.TOuter();
        try {
            // Refreshed before the transport is built, because HttpTransportSE takes the URL once
            // at construction.
            CommonInfo.RefreshServerFullUrl();
            // 第一步：创建一个SoapObject对象，并指定WebService的命名空间和调用的方法名
            String serviceNameSpacePlusMethodName = CommonInfo.NAMESPACE + "/" + "M_Login";
            SoapObject input = new SoapObject(CommonInfo.NAMESPACE, "M_Login");
            // 第二步：设置WebService方法的参数
            input.addProperty("Token", CommonInfo.getToken());
            input.addProperty("UserID", userID);
            input.addProperty("Pwd", pwd);
            input.addProperty("DataBaseName", dataBase);
            input.addProperty("TopGroupID", topGroupId);
            input.addProperty("ClientInfo", clientInfo);

            // 第三步：生成调用WebService方法的SOAP请求信息。该信息由SoapSerializationEnvelope对象描述
            // 创建SoapSerializationEnvelope对象,参数**为SOAP使用的版本*
            SoapSerializationEnvelope request = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            request.bodyOut = input;// 设置SOAP请求信息
            request.dotNet = true;
            request.setOutputSoapObject(input);

            // 第四步：生成调用WebService方法的HTTP请求信息
            HttpTransportSE ht = new HttpTransportSE(CommonInfo.server_fullurl);
            // 第五步：使用call方法调用WebService方法
            ht.call(serviceNameSpacePlusMethodName, request);

            // 获得WebService方法的返回结果
            SoapObject sp1 = (SoapObject) request.bodyIn;
            // A null reply body leaves output at its defaults; a body that is not a SoapObject
            // makes the cast above throw ClassCastException, which lands in the catch.
            if (sp1 != null) {
                output.r = true;
                output.s = sp1.getPropertyAsString("M_LoginResult");
            }
        } catch (Exception e) {
            // Replaces ErrorInfo with the exception message, which may itself be null.
            output.ErrorInfo = e.getMessage();
        }
        return output;
    }

    /**
     * Same shape as M_Login but sends no TopGroupID, and reads the "M_LogoutResult" property as
     * plain text into output.s.
     */
    public static CommonCls.TOuter M_Logout(String userID, String pwd, String dataBase, String clientInfo) {
        CommonCls.TOuter output = new CommonCls.TOuter();
        try {
            CommonInfo.RefreshServerFullUrl();
            // 第一步：创建一个SoapObject对象，并指定WebService的命名空间和调用的方法名
            String serviceNameSpacePlusMethodName = CommonInfo.NAMESPACE + "/" + "M_Logout";
            SoapObject input = new SoapObject(CommonInfo.NAMESPACE, "M_Logout");

            // 第二步：设置WebService方法的参数
            input.addProperty("Token", CommonInfo.getToken());
            input.addProperty("UserID", userID);
            input.addProperty("Pwd", pwd);
            input.addProperty("DataBaseName", dataBase);
            input.addProperty("ClientInfo", clientInfo);

            // 第三步：生成调用WebService方法的SOAP请求信息。该信息由SoapSerializationEnvelope对象描述
            // 创建SoapSerializationEnvelope对象,参数**为SOAP使用的版本*
            SoapSerializationEnvelope request = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            request.bodyOut = input;// 设置SOAP请求信息
            request.dotNet = true;
            request.setOutputSoapObject(input);

            // 第四步：生成调用WebService方法的HTTP请求信息
            HttpTransportSE ht = new HttpTransportSE(CommonInfo.server_fullurl);
            // 第五步：使用call方法调用WebService方法
            ht.call(serviceNameSpacePlusMethodName, request);

            // 获得WebService方法的返回结果
            SoapObject sp1 = (SoapObject) request.bodyIn;
            if (sp1 != null) {
                output.r = true;
                output.s = sp1.getPropertyAsString("M_LogoutResult");
            }
        } catch (Exception e) {
            output.ErrorInfo = e.getMessage();
        }
        return output;
    }

    /**
     * Passes 0, so this shorter form always takes the login-expiry branch in the overload below
     * when its other conditions hold.
     */
    public static CommonCls.TOuter M_SetBasSysLog(String sContentJson) {
        return M_SetBasSysLog(sContentJson, 0);
    }

    /**
     * The flag is compared with == 0 after unboxing, so a null Integer throws NullPointerException
     * before the try block is reached.
     */
    public static CommonCls.TOuter M_SetBasSysLog(String sContentJson, Integer nCheckLoginBusyDo) {
        // nCheckLoginBusyDo:
        // 0= 执行登录过期检查；其他值不执行
        CommonCls.TOuter output = new CommonCls.TOuter();
        // Returns the untouched default result without any network traffic when no user is logged
        // in.
        if (!CommonInfo.userIsLogined())
            return output;
        // The expiry check runs only when the flag is 0, the main activity is set and logined
        // equals 1; e.g. flag 0 with logined 1 runs the check then sends the log, while flag 1
        // skips straight to sending. The call sits outside the try, so anything it throws reaches
        // the caller.
        if (nCheckLoginBusyDo == 0 && CommonInfo.activity_Main != null && (CommonInfo.userInfo.logined == 1)) {
            CommonInfo.activity_Main.doLoginTimeCheck();
        }
        try {
            CommonInfo.RefreshServerFullUrl();
            // 第一步：创建一个SoapObject对象，并指定WebService的命名空间和调用的方法名
            String serviceNameSpacePlusMethodName = CommonInfo.NAMESPACE + "/" + "M_SetBasSysLog";
            SoapObject input = new SoapObject(CommonInfo.NAMESPACE, "M_SetBasSysLog");
            // 第二步：设置WebService方法的参数
            input.addProperty("Token", CommonInfo.getToken());
            // From here on the session's stored user ID, password, database and client style are
            // sent, rather than values passed by the caller.
            input.addProperty("UserID", CommonInfo.userInfo.userId);
            input.addProperty("Pwd", CommonInfo.userInfo.userPwd);
            input.addProperty("DataBaseName", CommonInfo.userInfo.dataBase);
            input.addProperty("ClientStyle", CommonInfo.userInfo.clientStyle);
            input.addProperty("sContentJson", sContentJson);

            // 第三步：生成调用WebService方法的SOAP请求信息。该信息由SoapSerializationEnvelope对象描述
            // 创建SoapSerializationEnvelope对象,参数**为SOAP使用的版本*
            SoapSerializationEnvelope request = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            request.bodyOut = input;// 设置SOAP请求信息
            request.dotNet = true;
            request.setOutputSoapObject(input);

            // 第四步：生成调用WebService方法的HTTP请求信息
            HttpTransportSE ts = new HttpTransportSE(CommonInfo.server_fullurl);
            // Keeps ksoap2's debug capture of request and response text switched off.
            ts.debug = false;
            // 第五步：使用call方法调用WebService方法
            ts.call(serviceNameSpacePlusMethodName, request);

            // 获得WebService方法的返回结果
            SoapObject sp1 = (SoapObject) request.bodyIn;
            if (sp1 != null) {
                output.r = true;
                output.s = sp1.getPropertyAsString("M_SetBasSysLogResult");
            }
        } catch (Exception e) {
            output.ErrorInfo = e.getMessage();
        }
        return output;
    }

    /**
     * The "M_GetDBImageResult" text is itself a JSON object; its status, returnobj and message
     * fields are copied into output.i, output.s and output.ErrorInfo.
     */
    public static CommonCls.TOuter M_GetDBImage(int MainCode, String SubCode, int ItemIndex,
                                                int Thumbnail, int PathLevel) {
        CommonCls.TOuter output = new CommonCls.TOuter();
        try {
            CommonInfo.RefreshServerFullUrl();
            // 第一步：创建一个SoapObject对象，并指定WebService的命名空间和调用的方法名
            String serviceNameSpacePlusMethodName = CommonInfo.NAMESPACE + "/" + "M_GetDBImage";
            SoapObject input = new SoapObject(CommonInfo.NAMESPACE, "M_GetDBImage");
            // 第二步：设置WebService方法的参数
            input.addProperty("Token", CommonInfo.getToken());
            input.addProperty("UserID", CommonInfo.userInfo.userId);
            input.addProperty("Pwd", CommonInfo.userInfo.userPwd);
            input.addProperty("DataBaseName", CommonInfo.userInfo.dataBase);
            input.addProperty("MainCode", MainCode);
            input.addProperty("SubCode", SubCode);
            input.addProperty("ItemIndex", ItemIndex);
            input.addProperty("Thumbnail", Thumbnail);
            input.addProperty("PathLevel", PathLevel);

            // 第三步：生成调用WebService方法的SOAP请求信息。该信息由SoapSerializationEnvelope对象描述
            // 创建SoapSerializationEnvelope对象,参数**为SOAP使用的版本*
            SoapSerializationEnvelope request = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            request.bodyOut = input;// 设置SOAP请求信息
            request.dotNet = true;
            request.setOutputSoapObject(input);

            // 第四步：生成调用WebService方法的HTTP请求信息
            HttpTransportSE ht = new HttpTransportSE(CommonInfo.server_fullurl);
            // 第五步：使用call方法调用WebService方法
            ht.call(serviceNameSpacePlusMethodName, request);
            // 获得WebService方法的返回结果
            SoapObject sp1 = (SoapObject) request.bodyIn;
            // output.r is set to true before the JSON is parsed, so a reply that is not valid JSON
            // still leaves r true while the catch overwrites ErrorInfo.
            if (sp1 != null) {
                output.r = true;
                JSONObject jodata = new JSONObject(sp1.getPropertyAsString("M_GetDBImageResult"));
                output.i = jodata.getInt("status");
                output.s = jodata.getString("returnobj");
                // ErrorInfo receives the server's message field on every parsed reply, not only
                // when status signals a problem.
                output.ErrorInfo = jodata.getString("message");
            }
        } catch (Exception e) {
            output.ErrorInfo = e.getMessage();
        }
        return output;
    }

    /**
     * Unlike the calls above, this one skips CommonInfo.RefreshServerFullUrl and uses whatever
     * server_fullurl already holds.
     */
    public static CommonCls.TOuter M_AddPrintNumber(int mainCode, String BillNo) {
        CommonCls.TOuter output = new CommonCls.TOuter();
        // A null or empty stored user ID returns the default result before any request is built.
        if (CommonInfo.userInfo.userId == null || CommonInfo.userInfo.userId.equals(""))
            return output;
        try {
            String serviceNameSpacePlusMethodName = CommonInfo.NAMESPACE + "/" + "M_AddPrintNumber";
            SoapObject input = new SoapObject(CommonInfo.NAMESPACE, "M_AddPrintNumber");
            // 第二步：设置WebService方法的参数
            input.addProperty("Token", CommonInfo.getToken());
            input.addProperty("UserID", CommonInfo.userInfo.userId);
            input.addProperty("Pwd", CommonInfo.userInfo.userPwd);
            input.addProperty("DataBaseName", CommonInfo.userInfo.dataBase);
            input.addProperty("MainCode", mainCode);
            input.addProperty("BillNo", BillNo);

            SoapSerializationEnvelope request = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            request.bodyOut = input;// 设置SOAP请求信息
            request.dotNet = true;
            request.setOutputSoapObject(input);

            HttpTransportSE ht = new HttpTransportSE(CommonInfo.server_fullurl);
            ht.call(serviceNameSpacePlusMethodName, request);
            SoapObject sp1 = (SoapObject) request.bodyIn;
            if (sp1 != null) {
                output.r = true;
                JSONObject jodata = new JSONObject(sp1.getPropertyAsString("M_AddPrintNumberResult"));
                output.i = jodata.getInt("status");
                output.s = jodata.getString("returnobj");
                output.ErrorInfo = jodata.getString("message");
            }
        } catch (Exception e) {
            // Appends the exception message to the existing ErrorInfo instead of replacing it, so
            // text already set there is kept in front.
            output.ErrorInfo += e.getMessage();
        }
        return output;
    }

    /**
     * Same request as M_AddPrintNumber under a different method name, plus a second parse of
     * returnobj to read its PrnFlag field into output.i2.
     */
    public static CommonCls.TOuter M_GetPrintNumber(int mainCode, String BillNo) {
        CommonCls.TOuter output = new CommonCls.TOuter();
        if (CommonInfo.userInfo.userId == null || CommonInfo.userInfo.userId.equals(""))
            return output;
        try {
            String serviceNameSpacePlusMethodName = CommonInfo.NAMESPACE + "/" + "M_GetPrintNumber";
            SoapObject input = new SoapObject(CommonInfo.NAMESPACE, "M_GetPrintNumber");
            // 第二步：设置WebService方法的参数
            input.addProperty("Token", CommonInfo.getToken());
            input.addProperty("UserID", CommonInfo.userInfo.userId);
            input.addProperty("Pwd", CommonInfo.userInfo.userPwd);
            input.addProperty("DataBaseName", CommonInfo.userInfo.dataBase);
            input.addProperty("MainCode", mainCode);
            input.addProperty("BillNo", BillNo);

            SoapSerializationEnvelope request = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            request.bodyOut = input;// 设置SOAP请求信息
            request.dotNet = true;
            request.setOutputSoapObject(input);

            HttpTransportSE ht = new HttpTransportSE(CommonInfo.server_fullurl);
            ht.call(serviceNameSpacePlusMethodName, request);
            SoapObject sp1 = (SoapObject) request.bodyIn;
            if (sp1 != null) {
                output.r = true;
                JSONObject jodata = new JSONObject(sp1.getPropertyAsString("M_GetPrintNumberResult"));
                output.i = jodata.getInt("status");
                output.s = jodata.getString("returnobj");
                output.ErrorInfo = jodata.getString("message");
                // returnobj must itself be a JSON object holding an integer PrnFlag; if not, r, i,
                // s and ErrorInfo are already set and the catch appends the exception text to the
                // server message, e.g. "ok" becomes "ok" followed by the JSON error text.
                JSONObject jo = new JSONObject(output.s);
                output.i2 = jo.getInt("PrnFlag");
            }
        } catch (Exception e) {
            output.ErrorInfo += e.getMessage();
        }
        return output;
    }

    /**
     * pcxImg selects both the server method and the PcxImg value sent; the four price-visibility
     * flags are always sent as true.
     */
    public static CommonCls.TOuter M_GetPrintData(int mainCode, String billNo, int prtStyle, int pcxImg) {
        CommonCls.TOuter output = new CommonCls.TOuter();
        if (CommonInfo.userInfo.userId == null || CommonInfo.userInfo.userId.equals(""))
            return output;
        try {
            String MethodName = "M_Print_GetOrderData";
            // Any non-zero pcxImg switches to "M_Print_GetOrderData2", and the result property
            // name below follows, becoming "M_Print_GetOrderData2Result".
            if (pcxImg != 0)
                MethodName += "2";
            String serviceNameSpacePlusMethodName = CommonInfo.NAMESPACE + "/" + MethodName;
            SoapObject input = new SoapObject(CommonInfo.NAMESPACE, MethodName);
            input.addProperty("Token", CommonInfo.getToken());
            input.addProperty("UserID", CommonInfo.userInfo.userId);
            input.addProperty("Pwd", CommonInfo.userInfo.userPwd);
            input.addProperty("DataBaseName", CommonInfo.userInfo.dataBase);
            input.addProperty("MainCode", mainCode);
            input.addProperty("BillNo", billNo);
            input.addProperty("PrtStyle", prtStyle);
            input.addProperty("ShowConstPrice", true);
            input.addProperty("ShowWholesalePrice", true);
            input.addProperty("ShowSalesPrice", true);
            input.addProperty("ShowPriceB", true);
            // Mixing boolean and int in the conditional boxes the result as Object, so 0 sends
            // Boolean false while e.g. 3 sends Integer 3.
            input.addProperty("PcxImg", pcxImg == 0 ? false : pcxImg);

            SoapSerializationEnvelope request = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            request.bodyOut = input;// 设置SOAP请求信息
            request.dotNet = true;
            request.setOutputSoapObject(input);

            HttpTransportSE ht = new HttpTransportSE(CommonInfo.server_fullurl);
            ht.debug = false;
            ht.call(serviceNameSpacePlusMethodName, request);
            SoapObject sp1 = (SoapObject) request.bodyIn;
            if (sp1 != null) {
                output.r = true;
                // Reading MethodName + "Result" keeps the reply key in step with whichever method
                // name was chosen above.
                JSONObject jodata = new JSONObject(sp1.getPropertyAsString(MethodName + "Result"));
                output.i = jodata.getInt("status");
                output.s = jodata.getString("returnobj");
                output.ErrorInfo = jodata.getString("message");
            }
        } catch (Exception e) {
            output.ErrorInfo += e.getMessage();
        }
        return output;
    }

    /**
     * Asks for the print format with the given ID and returns the server's returnobj text unparsed
     * in output.s.
     */
    public static CommonCls.TOuter M_GetItems_PrintFormat(int nPrnFmtID) {
        CommonCls.TOuter output = new CommonCls.TOuter();
        if (CommonInfo.userInfo.userId == null || CommonInfo.userInfo.userId.equals(""))
            return output;
        try {
            String MethodName = "M_GetItems_PrintFormat";
            String serviceNameSpacePlusMethodName = CommonInfo.NAMESPACE + "/" + MethodName;
            SoapObject input = new SoapObject(CommonInfo.NAMESPACE, MethodName);
            input.addProperty("Token", CommonInfo.getToken());
            input.addProperty("UserID", CommonInfo.userInfo.userId);
            input.addProperty("Pwd", CommonInfo.userInfo.userPwd);
            input.addProperty("DataBaseName", CommonInfo.userInfo.dataBase);
            input.addProperty("PrnFmtID", nPrnFmtID);

            SoapSerializationEnvelope request = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            request.bodyOut = input;// 设置SOAP请求信息
            request.dotNet = true;
            request.setOutputSoapObject(input);

            HttpTransportSE ht = new HttpTransportSE(CommonInfo.server_fullurl);
            ht.debug = false;
            ht.call(serviceNameSpacePlusMethodName, request);
            SoapObject sp1 = (SoapObject) request.bodyIn;
            if (sp1 != null) {
                output.r = true;
                JSONObject jodata = new JSONObject(sp1.getPropertyAsString(MethodName + "Result"));
                output.i = jodata.getInt("status");
                output.s = jodata.getString("returnobj");
                output.ErrorInfo = jodata.getString("message");
            }
        } catch (Exception e) {
            output.ErrorInfo += e.getMessage();
        }
        return output;
    }

    /**
     * Maps the Java parameters onto differently named server parameters: sValue goes as
     * "stringValue", nScanTransID as "isChkScan" and CommodityParameters as "para".
     */
    public static CommonCls.TOuter M_GetMaterialInfos(String sValue, int nScanTransID, String CommodityParameters) {
        CommonCls.TOuter output = new CommonCls.TOuter();
        if (CommonInfo.userInfo.userId == null || CommonInfo.userInfo.userId.equals(""))
            return output;
        try {
            String MethodName = "M_GetMaterialInfos";
            String serviceNameSpacePlusMethodName = CommonInfo.NAMESPACE + "/" + MethodName;
            SoapObject input = new SoapObject(CommonInfo.NAMESPACE, MethodName);
            input.addProperty("Token", CommonInfo.getToken());
            input.addProperty("UserID", CommonInfo.userInfo.userId);
            input.addProperty("Pwd", CommonInfo.userInfo.userPwd);
            input.addProperty("DataBaseName", CommonInfo.userInfo.dataBase);
            input.addProperty("stringValue", sValue);
            input.addProperty("isChkScan", nScanTransID);
            input.addProperty("para", CommodityParameters);

            SoapSerializationEnvelope request = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            request.bodyOut = input;// 设置SOAP请求信息
            request.dotNet = true;
            request.setOutputSoapObject(input);

            HttpTransportSE ht = new HttpTransportSE(CommonInfo.server_fullurl);
            ht.call(serviceNameSpacePlusMethodName, request);
            SoapObject sp1 = (SoapObject) request.bodyIn;
            if (sp1 != null) {
                output.r = true;
                JSONObject jodata = new JSONObject(sp1.getPropertyAsString(MethodName + "Result"));
                output.i = jodata.getInt("status");
                output.s = jodata.getString("returnobj");
                output.ErrorInfo = jodata.getString("message");
            }
        } catch (Exception e) {
            output.ErrorInfo += e.getMessage();
        }
        return output;
    }

    /**
     * Has no user-ID guard, so it sends whatever credentials CommonInfo.userInfo holds at the time
     * of the call.
     */
    public static CommonCls.TOuter LoginTimeCheck() {
        CommonCls.TOuter output = new CommonCls.TOuter();
        try {
            CommonInfo.RefreshServerFullUrl();
            String serviceNameSpacePlusMethodName = CommonInfo.NAMESPACE + "/" + "LoginTimeCheck";
            SoapObject input = new SoapObject(CommonInfo.NAMESPACE, "LoginTimeCheck");
            input.addProperty("Token", CommonInfo.getToken());
            input.addProperty("UserID", CommonInfo.userInfo.userId);
            input.addProperty("Pwd", CommonInfo.userInfo.userPwd);
            input.addProperty("DataBaseName", CommonInfo.userInfo.dataBase);

            SoapSerializationEnvelope request = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            request.bodyOut = input;// 设置SOAP请求信息
            request.dotNet = true;
            request.setOutputSoapObject(input);


            HttpTransportSE ht = new HttpTransportSE(CommonInfo.server_fullurl);
            ht.debug = false;
            ht.call(serviceNameSpacePlusMethodName, request);

            SoapObject sp1 = (SoapObject) request.bodyIn;
            if (sp1 != null) {
                output.r = true;
                // The result is not JSON here: the "LoginTimeCheckResult" text goes through
                // CommonFunction.ObjectToIntDef with -1 as the fallback argument.
                output.i = CommonFunction.ObjectToIntDef(sp1.getPropertyAsString("LoginTimeCheckResult"), -1);
                // ErrorInfo is read from a separate "ErrorInfo" property of the reply rather than
                // from a JSON message field.
                output.ErrorInfo = sp1.getPropertyAsString("ErrorInfo");
            }
        } catch (Exception e) {
            output.ErrorInfo = e.getMessage();
        }
        return output;
    }

    /**
     * The Java name differs from the server method, which is "Sys_GetParameters"; paraName is sent
     * as "ParaName" and the JSON reply is unpacked like the other status/returnobj/message calls.
     */
    public static CommonCls.TOuter GetSysParameters(String paraName) {
        CommonCls.TOuter output = new CommonCls.TOuter();
        try {
            CommonInfo.RefreshServerFullUrl();
            String serviceNameSpacePlusMethodName = CommonInfo.NAMESPACE + "/" + "Sys_GetParameters";
            SoapObject input = new SoapObject(CommonInfo.NAMESPACE, "Sys_GetParameters");
            input.addProperty("Token", CommonInfo.getToken());
            input.addProperty("UserID", CommonInfo.userInfo.userId);
            input.addProperty("Pwd", CommonInfo.userInfo.userPwd);
            input.addProperty("DataBaseName", CommonInfo.userInfo.dataBase);
            input.addProperty("ParaName", paraName);

            SoapSerializationEnvelope request = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            request.bodyOut = input;// 设置SOAP请求信息
            request.dotNet = true;
            request.setOutputSoapObject(input);


            HttpTransportSE ht = new HttpTransportSE(CommonInfo.server_fullurl);
            ht.debug = false;
            ht.call(serviceNameSpacePlusMethodName, request);

            SoapObject sp1 = (SoapObject) request.bodyIn;
            if (sp1 != null) {
                output.r = true;
                JSONObject jodata = new JSONObject(sp1.getPropertyAsString("Sys_GetParametersResult"));
                output.i = jodata.getInt("status");
                output.s = jodata.getString("returnobj");
                output.ErrorInfo = jodata.getString("message");
            }
        } catch (Exception e) {
            output.ErrorInfo = e.getMessage();
        }
        return output;
    }

    /**
     * Bypasses SOAP: the Token query value is the base64 of userInfo.serverSeriesNo, not
     * CommonInfo.getToken(), and the whole response body from httpUnits.doGet is parsed as JSON.
     */
    public static CommonCls.TOuter M_GetItems_BluetoothPrintFormatLst(int nPrnFmtID) {
        CommonCls.TOuter output = new CommonCls.TOuter();
        if (CommonInfo.userInfo.userId == null || CommonInfo.userInfo.userId.equals(""))
            return output;
        try {
            String sJsontoken = CommonFunction.base64EnCode(CommonInfo.userInfo.serverSeriesNo);
            // Query values are appended as they are, e.g. PrnFmtID 5 adds "&PrnFmtID=5" to the
            // handler URL.
            String content = httpUnits.doGet(CommonInfo.EMWEBSITE + "/myHandler.ashx?action=M_GetBluetoothPrintFormatLst"
                    + "&Token=" + sJsontoken + "&PrnFmtID=" + nPrnFmtID);
            // Parsing comes before output.r is set, so unlike the SOAP calls a body that is not
            // JSON leaves r at its default and only ErrorInfo changes.
            JSONObject jodata = new JSONObject(content);
            output.r = true;
            output.i = jodata.getInt("status");
            output.s = jodata.getString("returnobj");
            output.ErrorInfo = jodata.getString("message");
        } catch (Exception e) {
            output.ErrorInfo += e.getMessage();
        }
        return output;
    }

    /**
     * Same handler and token scheme as the list call above, adding ItemID so a single format item
     * is requested.
     */
    public static CommonCls.TOuter M_GetItems_BluetoothPrintFormat(int nPrnFmtID, int nItemID) {
        CommonCls.TOuter output = new CommonCls.TOuter();
        if (CommonInfo.userInfo.userId == null || CommonInfo.userInfo.userId.equals(""))
            return output;
        try {
            String sJsontoken = CommonFunction.base64EnCode(CommonInfo.userInfo.serverSeriesNo);
            String content = httpUnits.doGet(CommonInfo.EMWEBSITE + "/myHandler.ashx?action=M_GetBluetoothPrintFormat"
                    + "&Token=" + sJsontoken + "&PrnFmtID=" + nPrnFmtID + "&ItemID=" + nItemID);
            JSONObject jodata = new JSONObject(content);
            output.r = true;
            output.i = jodata.getInt("status");
            output.s = jodata.getString("returnobj");
            output.ErrorInfo = jodata.getString("message");
        } catch (Exception e) {
            output.ErrorInfo += e.getMessage();
        }
        return output;
    }

    /**
     * Besides the token, the sContain text is also base64-encoded before it goes into the query,
     * while the width and height limits are sent as plain decimal integers.
     */
    public static CommonCls.TOuter M_GetYGBinaryImage(String sContain, int nMaxWidth, int nMaxHeight) {
        CommonCls.TOuter output = new CommonCls.TOuter();
        if (CommonInfo.userInfo.userId == null || CommonInfo.userInfo.userId.equals(""))
            return output;
        try {
            String sJsontoken = CommonFunction.base64EnCode(CommonInfo.userInfo.serverSeriesNo);
            // The action name selects the handler operation; the Contain, MaxWidth and MaxHeight
            // query names must match what that handler reads.
            String content = httpUnits.doGet(CommonInfo.EMWEBSITE + "/myHandler.ashx?action=M_GetYGBinaryImage"
                    + "&Token=" + sJsontoken + "&Contain=" + CommonFunction.base64EnCode(sContain)
                    + "&MaxWidth=" + nMaxWidth + "&MaxHeight=" + nMaxHeight);
            // The handler reply must be a JSON object with status, returnobj and message keys; a
            // missing key throws JSONException after r was not yet set.
            JSONObject jodata = new JSONObject(content);
            output.r = true;
            output.i = jodata.getInt("status");
            output.s = jodata.getString("returnobj");
            output.ErrorInfo = jodata.getString("message");
        } catch (Exception e) {
            output.ErrorInfo += e.getMessage();
        }
        return output;
    }
}
