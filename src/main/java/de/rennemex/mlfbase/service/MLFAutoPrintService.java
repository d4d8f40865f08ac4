/*
 * Sends one print job through a SOAP AutoPrint service, in a fixed order of calls. It checks the
 * plant key, lists the print engines, turns the requested engine name into its GUID, creates a job
 * for that GUID, adds the field content and executes the job. Every call goes to the URL that
 * print stores in autoPrintServiceUrl, so the private helpers can run only after print has set it.
 * The helpers turn any SOAP or transport error into false or null, and print turns each of these
 * into an Exception with a message text from the Settings module config.
 */
package de.rennemex.mlfbase.service;

import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MLFAutoPrintService {

	/**
	 * Set at the start of each print call and read by every helper to build the endpoint URL.
	 */
	private String autoPrintServiceUrl;
	private String currentGuidForPrint = null;
	private String ErrorMessage = "";
	
	public MLFAutoPrintService() 
	{
	}
	
	/**
	 * Stops at the first failing step and throws an Exception with its configured message.
	 * fieldData must not be null, because addPrintJobContent splits it outside any try block.
	 */
	public void print(String printServiceUrl, String functionRobotCode, String printEngineName, String printTemplate, String fieldData) throws Exception
	{
		autoPrintServiceUrl = printServiceUrl;

		//Prüfen ob der PrintEngine Command Code (plantKey im SOAP) vorhanden ist  
		boolean isKeyAvailable = isKeyAvailable(functionRobotCode);
		if (!isKeyAvailable)
		{
			String errMsg = PEConfigReader.getModule(Feature.Settings).getString("PePrintEngineErrorUnknownBranchID");
			throw new Exception(errMsg);
		}

		//Verfügbare PrintEngines beim AutoPrint Service abfragen 
		Map<String, String> printEngineList = getPrintEEngines(functionRobotCode);
		if (printEngineList == null)
		{
			String errMsg = PEConfigReader.getModule(Feature.Settings).getString("PePrintEngineErrorNoEnginesFound");
			
			// Replaces the %@ placeholder in the message with the plant key.
			if (errMsg.contains("%@"))
			{
				errMsg = errMsg.replace("%@", functionRobotCode);	
			}
			
			throw new Exception(errMsg);
		}

		//Die aktuell übergebene Drucker ID (Name) aus der Liste der verfügbaren Drucker ermitteln, damit man Guid des Druckers bekommt
		currentGuidForPrint = null;
		// Walks the whole map and removes each entry as it goes, so the map is empty afterwards.
		// The keys are engine names, so at most one entry can match, and a null printEngineName
		// never matches.
		for(Iterator<Map.Entry<String, String>> it = printEngineList.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry<String, String> printEngineEntry = it.next();
			if(printEngineEntry.getKey().equals(printEngineName))
			{
				currentGuidForPrint = printEngineEntry.getValue();
			}
			it.remove();
		}

		if (currentGuidForPrint == null)
		{
			//Der übergebene Druckername kommt nicht in der Liste der verfügbaren Drucker vor
			String errMsg = PEConfigReader.getModule(Feature.Settings).getString("PePrintEngineErrorEngineNotFound");
			if (errMsg.contains("%@"))
			{
				// A null or blank engine name is replaced by a single space in the message.
				errMsg = errMsg.replace("%@", printEngineName == null || printEngineName.trim().length() == 0? " ":printEngineName);
			}
			throw new Exception(errMsg);
		}

		//Ermittelte Guid des aktuellen Druckers beim AutoPrint Service für den Druck von Aufträgen anmelden
		String printJobCreateHandle = createPrintJob(functionRobotCode, currentGuidForPrint);
		if (printJobCreateHandle == null)
		{
			String errMsg = PEConfigReader.getModule(Feature.Settings).getString("PePrintEngineErrorOnCreateJob");
			throw new Exception(errMsg);
		}

		//Drucken Content hinzufügen
		boolean isContentAdded = addPrintJobContent(printJobCreateHandle, printTemplate, fieldData);
		if (isContentAdded == false)
		{
			String errMsg = PEConfigReader.getModule(Feature.Settings).getString("PePrintEngineErrorOnAddContent");
			throw new Exception(errMsg);
		}
		
		//PrintEngine quasi auf Ausführung des Auftrages "konfigurieren"
		boolean isPrintJobExecuted = executePrintJob(printJobCreateHandle);
		if (isPrintJobExecuted == false)
		{
			String errMsg = PEConfigReader.getModule(Feature.Settings).getString("PePrintEngineErrorOnExecuteJob");
			throw new Exception(errMsg);
		}
	}
	
	/**
	 * Returns true only when the service answers "1"; any other answer or any exception gives
	 * false.
	 */
	private boolean isKeyAvailable(String plantKey) throws Exception
	{
		final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/BusinessService/AutoPrint";
		final String SOAP_ACTION = "http://tempuri.org/BusinessService/AutoPrint/isKeyAvailable";
		final String METHOD_NAME = "isKeyAvailable";
		final int ENVELOPE_VERSION = SoapEnvelope.VER11;
		final String URL = autoPrintServiceUrl.toString() +"?WSDL";

		SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, METHOD_NAME);
		//Parameter-Objekte
		Request.addProperty("plantKey", plantKey);

		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(ENVELOPE_VERSION);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);

		//Aufruf
		boolean res = false;
		HttpTransportSE AHttpTransport = new HttpTransportSE(URL);
		// debug keeps the raw request and response dumps on the transport object.
		AHttpTransport.debug = true;
		try {
		AHttpTransport.call(SOAP_ACTION, Envelope);
		// A response that is not a SoapPrimitive throws ClassCastException, which is caught and
		// gives false.
		String response  = ((SoapPrimitive)Envelope.getResponse()).toString();
			if(response.equals("1"))
			{
				res = true;				
			}
		} catch (Exception e) {
			//Key unbekannt
			res = false;
		}

		return res;
	}
	
	/**
	 * Returns a map from engine name to engine GUID; a later engine with the same name overwrites
	 * an earlier one. Any exception gives null, which print reports as "no engines found". An
	 * empty reply gives an empty map, which print reports as "engine not found".
	 */
	private Map<String, String> getPrintEEngines(String plantKey) throws Exception
	{
		Map<String, String> Result = new HashMap<String, String>();

		final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/BusinessService/AutoPrint";
		final String SOAP_ACTION = "http://tempuri.org/BusinessService/AutoPrint/getPrintEngines";
		final String METHOD_NAME = "getPrintEngines";
		final int ENVELOPE_VERSION = SoapEnvelope.VER11;
		final String URL = autoPrintServiceUrl.toString() + "?WSDL";

		SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, METHOD_NAME);
		//Parameter-Objekte
		Request.addProperty("plantKey", plantKey);
		
		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(ENVELOPE_VERSION);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		
		//Aufruf
		HttpTransportSE AHttpTransport = new HttpTransportSE(URL);
		AHttpTransport.debug = true;
		try {
		AHttpTransport.call(SOAP_ACTION, Envelope);
		SoapObject response = (SoapObject)Envelope.getResponse();
		
		for (int i=0; i< response.getPropertyCount(); i++){ 
			Object property = response.getProperty(i); 
			// Properties that are not complex objects are skipped.
			if (property instanceof SoapObject){
				SoapObject item = (SoapObject)property;
				
				// An item without either property throws here, and the whole result becomes null.
				String printEngineGuid = item.getProperty("PrintEngineGuid").toString();
				String printEngineName = item.getProperty("PrintEngineName").toString();
				Result.put(printEngineName, printEngineGuid);	
			} 
		}
		
		} catch (Exception e) {
			Result = null;
		}

		return Result;
	}

	/**
	 * Returns the service's reply as the job handle, or null on any exception.
	 */
	private String createPrintJob(String plantKey, String currentGuidForPrint) throws Exception
	{
		String Result = null;

		final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/BusinessService/AutoPrint";
		final String SOAP_ACTION = "http://tempuri.org/BusinessService/AutoPrint/createPrintJob";
		final String METHOD_NAME = "createPrintJob";
		final int ENVELOPE_VERSION = SoapEnvelope.VER11;
		final String URL = autoPrintServiceUrl.toString() +"?WSDL";

		SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, METHOD_NAME);
		//Parameter-Objekte
		Request.addProperty("plantKey", plantKey);
		Request.addProperty("PrintEngineGuid", currentGuidForPrint);

		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(ENVELOPE_VERSION);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		
		//Aufruf
		HttpTransportSE AHttpTransport = new HttpTransportSE(URL);
		AHttpTransport.debug = true;
		try {
		AHttpTransport.call(SOAP_ACTION, Envelope);
		Result  = ((SoapPrimitive)Envelope.getResponse()).toString();
		} catch (Exception e) {
			Result = null;
		}

		return Result;
	}

	/**
	 * Counts as success whenever the call does not throw; the response is never read. For example,
	 * "Name==>Box//Qty==>3//" gives two ArticleItem entries, (Name, Box) and (Qty, 3). Empty
	 * segments and segments with nothing after ==> are skipped, and in "a==>b==>c" only a and b
	 * are sent.
	 */
	private boolean addPrintJobContent(String printJobGuid, String printTemplate, String fieldData) throws Exception
	{
		boolean Result = false;

		final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/BusinessService/AutoPrint";
		final String SOAP_ACTION = "http://tempuri.org/BusinessService/AutoPrint/addPrintJobContent";
		final String METHOD_NAME = "addPrintJobContent";
		final int ENVELOPE_VERSION = SoapEnvelope.VER11;
		final String URL = autoPrintServiceUrl.toString() + "?WSDL";

		// Container for the ArticleItem entries; it is sent as the articleEntries parameter of the
		// request built below.
		SoapObject articles = new SoapObject(WSDL_TARGET_NAMESPACE, METHOD_NAME);
		
		// fieldData holds entries "FieldName==>FieldValue" separated by "//"
		for (String line : fieldData.split("//")) 
		{
			if (!line.equals("") && line.split("==>").length > 1)
			{
				SoapObject article = new SoapObject();
				
				PropertyInfo fieldNameProperty = new PropertyInfo();
				fieldNameProperty.setType(String.class);
				fieldNameProperty.setName("FieldName");
				fieldNameProperty.setValue(line.split("==>")[0]);
				article.addProperty(fieldNameProperty);

				PropertyInfo fieldValueProperty = new PropertyInfo();
				fieldValueProperty.setType(String.class);
				fieldValueProperty.setName("FieldValue");
				fieldValueProperty.setValue(line.split("==>")[1]);
				article.addProperty(fieldValueProperty);
				
				PropertyInfo articleItemProperty = new PropertyInfo();
				articleItemProperty.setType(SoapObject.class);
				articleItemProperty.setName("ArticleItem");
				articleItemProperty.setValue(article);

				articles.addProperty(articleItemProperty);
			}
		}

		SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, METHOD_NAME);
		Request.addProperty("printJobGuid", printJobGuid);
		Request.addProperty("VorlagenName", printTemplate);
		Request.addProperty("articleEntries", articles);

		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(ENVELOPE_VERSION);
		Envelope.dotNet = true;
		// Only this request sets implicitTypes, which affects how the nested article objects are
		// serialized.
		Envelope.implicitTypes = true;
		Envelope.setOutputSoapObject(Request);
		
		//Aufruf
		HttpTransportSE AHttpTransport = new HttpTransportSE(URL);
		AHttpTransport.debug = true;
		try {
		AHttpTransport.call(SOAP_ACTION, Envelope);
		Result  = true;
		} catch (Exception e) {			
			Result = false;
		}

		return Result;
	}

	/**
	 * Any reply that is a SoapPrimitive counts as executed, whatever its value; an exception or a
	 * complex reply gives false.
	 */
	private boolean executePrintJob(String printJobGuid) throws Exception
	{
		boolean Result = false;

		final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/BusinessService/AutoPrint";
		final String SOAP_ACTION = "http://tempuri.org/BusinessService/AutoPrint/executePrintJob";
		final String METHOD_NAME = "executePrintJob";
		final int ENVELOPE_VERSION = SoapEnvelope.VER11;
		final String URL = autoPrintServiceUrl.toString() + "?WSDL";

		SoapObject Request = new SoapObject(WSDL_TARGET_NAMESPACE, METHOD_NAME);
			//Parameter-Objekte
		Request.addProperty("printJobGuid", printJobGuid);

		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(ENVELOPE_VERSION);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		
		//Aufruf
		HttpTransportSE AHttpTransport = new HttpTransportSE(URL);
		AHttpTransport.debug = true;
		try {
		AHttpTransport.call(SOAP_ACTION, Envelope);
		String response  = ((SoapPrimitive)Envelope.getResponse()).toString();
		Result  = true;
		} catch (Exception e) {
			Result = false;
		}

		return Result;
	}
}
