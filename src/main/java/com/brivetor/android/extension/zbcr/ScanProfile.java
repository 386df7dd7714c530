/*
 * Holds one scanner profile (enable switches, code types, output format, scanner parameters, scan
 * buttons and output mode) and keeps it in an XML file. The file constructor either creates a
 * missing file and fills it with defaults, or parses the existing one. Each setter changes a field
 * and then rewrites the whole file through saveSettingsToFile. Profiles also travel as a Parcel or
 * a Bundle, and a parcelled copy has no file. The comma-separated output format string is the
 * source of prefix, suffix and format flags: parseOutputFormat splits it into those fields and
 * setOutputFormat builds it back from them.
 */
package com.brivetor.android.extension.zbcr;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import unnamed.StringBuilderUtils;

final public class ScanProfile implements Parcelable {

	private static final String TAG = "ScanProfile -sevice";
	
	/**
	 * Scan button bits for mEnabledScanButtons; both together make 0x03, which loadDefaultSettings
	 * sets.
	 */
	public static final int LEFT_SCAN_BUTTON = 0x01;
	public static final int RIGHT_SCAN_BUTTON = 0x02;
	
	/**
	 * Output mode bits for mOutputMode, combined by enableOutputMode; both set gives 3.
	 */
	public static final int OUTPUT_MODE_KEYBOARD = 1;
	public static final int OUTPUT_MODE_INTENT = 1 << 1;
	
	/**
	 * FORMAT_PREFIX and FORMAT_SUFFIX only select a string in getOutputFormatString and
	 * setOutputFormat; the other three are bits kept in mEnabledFormats: HEX 4, TAB 8, ENTER 16.
	 */
	public static final int FORMAT_PREFIX = 1;
	public static final int FORMAT_SUFFIX = 1 << 1;
	public static final int FORMAT_HEX = 1 << 2;
	public static final int FORMAT_TAB = 1 << 3;
	public static final int FORMAT_ENTER = 1 << 4;
	
	/**
	 * Table of code type names, filled through MapUtils.putScanParams; getAllCodeType returns its
	 * keys, getCodeParams turns each name into its integer value here, and initAllCodeTypeInfo
	 * only stores names that are keys of this map.
	 */
	private static final HashMap<String, Integer> ALL_CODEC_TYPE = new HashMap<String, Integer>() {{
		
		MapUtils.putScanParams(291, this, "Australian Postal", 574, "Aztec");
		MapUtils.putScanParams(408, this, "Chinese 2of5", 7, "Codabar");
		MapUtils.putScanParams(10, this, "Code 11", 86, "Code 32");
		MapUtils.putScanParams(0, this, "Code 39", 9, "Code 93");
		MapUtils.putScanParams(8, this, "Code 128", 342, "Composite AB");
		MapUtils.putScanParams(341, this, "Composite C", 292, "Datamatrix");
		MapUtils.putScanParams(93, this, "Decoder Signature", 5, "Discrete 2of5");
		MapUtils.putScanParams(1906, this, "DotCode", 326, "Dutch Postal");
		MapUtils.putScanParams(4, this, "EAN-8", 3, "EAN-13");
		MapUtils.putScanParams(338, this, "GS1 DataBar", 1718, "Grid Matrix");
		MapUtils.putScanParams(339, this, "GS1 DataBar Limited", 340, "GS1 DataBar Expanded");
		MapUtils.putScanParams(1336, this, "GS1 Datamatrix", 1343, "GS1 QR Code");
		MapUtils.putScanParams(1167, this, "HAN XIN", 6, "Interleaved 2 of 5");
		MapUtils.putScanParams(290, this, "Japanese Postal", 618, "Matrix 2of5");
		MapUtils.putScanParams(294, this, "Maxicode", 682, "MICR E13B");
		MapUtils.putScanParams(227, this, "MicroPDF", 573, "MicroQR");
		MapUtils.putScanParams(11, this, "MSI", 680, "OCR A");
		MapUtils.putScanParams(681, this, "OCR B", 15, "PDF417");
		MapUtils.putScanParams(293, this, "QR Code", 371, "TLC 39");
		MapUtils.putScanParams(13, this, "Trioptic 39", 683, "US Currency");
		MapUtils.putScanParams(89, this, "US Postnet", 90, "US Planet");
		MapUtils.putScanParams(1, this, "UPC-A", 2, "UPC-E0");
		MapUtils.putScanParams(12, this, "UPC E1", 581, "Korean 3 of 5");
		MapUtils.putScanParams(592, this, "US4 state", 611, "US4 state FICS");
	}};
	
	/**
	 * Names must match ALL_CODEC_TYPE keys exactly, since isCodeEnabled compares them with equals.
	 */
	private static final String[] DEFAULT_ENABLED_CODE_TYPE = new String[] {
		"Aztec", "Codabar", "Code 32", "Code 39", "Code 128", "Composite AB",
		"Composite C", "Datamatrix", "EAN-8", "EAN-13", "Maxicode", "MicroPDF",
		"PDF417", "QR Code", "TLC 39", "UPC-A", "UPC-E0" 
	};
	
	/**
	 * Code type name mapped to 1 for enabled or 0; saveSettingsToFile writes only the names with
	 * 1.
	 */
	private HashMap<String, Integer> mAllCode = new HashMap<String, Integer>();
	/**
	 * Scanner parameter index mapped to its value, written to the file as "index=value" pairs.
	 */
	private HashMap<Integer, Integer> mParams = new HashMap<Integer, Integer>();
	
	private File mFile;
	
	private String mProfileName;
	private boolean mProfileEnabled;
	private boolean mDecoderEnabled;
	private String mPrefix = "";
	private String mSuffix = "";
	private String mOutputFormat = ",,0,0,0";//default suffix 'null', tab unchecked, enter unchecked
	/**
	 * Bit set of FORMAT_HEX, FORMAT_TAB and FORMAT_ENTER; it is neither parcelled nor saved itself
	 * but rebuilt from mOutputFormat, so the two must stay in step.
	 */
	private int mEnabledFormats;
	private int mOutputMode;
	private int mEnabledScanButtons;//0x01--left trigger button, 0x02--right trigger button, 0x03--both

	/**
	 * Leaves the output format fields at their initial values and does not write the file; callers
	 * that need the defaults on disk call saveSettingsToFile afterwards.
	 */
	private void loadDefaultSettings() {
		Log.d(TAG, "loadDefaultSettings()");
		
		mProfileEnabled = true;
		mDecoderEnabled = true;
		mEnabledScanButtons = LEFT_SCAN_BUTTON | RIGHT_SCAN_BUTTON;
		mOutputMode = OUTPUT_MODE_KEYBOARD;
		
		initAllCodeTypeInfo(DEFAULT_ENABLED_CODE_TYPE);
	}

	/**
	 * A missing file is created and filled with defaults. An existing file is only parsed; a file
	 * that does not parse (empty or cut short) gives the loadDefaultSettings values.
	 */
	public ScanProfile(File file) {
		Log.d(TAG, "ScanProfile() - " + file);
		
		mFile = file;
		// The profile name comes from the file name here; rename later sets it to the new name
		// directly.
		mProfileName = StringBuilderUtils.trimEnd(4, 0, mFile.getName());
		
		if (!file.exists()) {
			try {
				// A failed create is only logged; saveSettingsToFile below still tries to write
				// the file.
				file.createNewFile();
			} catch (IOException e) {
				Log.w(TAG, e.getMessage(), e);
			}
			// Defaults are saved at once, so a new profile exists on disk with every element
			// loadSettingsFromFile looks for.
			loadDefaultSettings();
			saveSettingsToFile();
			return;
		}
		
		loadSettingsFromFile();
	}
	
	/**
	 * Reads fields in the order writeToParcel writes them. mFile stays null, and the prefix,
	 * suffix and format bits are parsed from the carried mOutputFormat.
	 */
	public ScanProfile(Parcel parcel) {
		mProfileName = parcel.readString();
		mProfileEnabled = parcel.readByte() != 0;
		mDecoderEnabled = parcel.readByte() != 0;
		mOutputFormat = parcel.readString();
		mEnabledScanButtons = parcel.readInt();
		mOutputMode = parcel.readInt();
		
		// The maps must be read after the ints and in the same order as the writeMap calls in
		// writeToParcel; HashMap's class loader is enough because keys and values are Strings and
		// Integers.
		mAllCode = parcel.readHashMap(HashMap.class.getClassLoader());
		
		mParams = parcel.readHashMap(HashMap.class.getClassLoader());
		// Runs last, with mEnabledFormats still 0, so prefix, suffix and flags come only from the
		// parcelled string.
		parseOutputFormat();
	}

	/**
	 * Reads prefix, suffix and format bits from mOutputFormat. Needs all five fields. The flags
	 * are only ORed in, so this relies on mEnabledFormats starting at 0.
	 */
	private void parseOutputFormat() {
		// Example: "ab,,1,0,1" gives prefix "ab", suffix "" and flags HEX|ENTER = 4|16 = 20. split
		// drops only trailing empty strings, and the last three fields are digits, so an empty
		// prefix or suffix still yields five items.
		String[] items = mOutputFormat.split(",");
		mPrefix = items[0];
		mSuffix = items[1];
		if ("1".equals(items[2]))
			mEnabledFormats |= FORMAT_HEX;
		if ("1".equals(items[3]))
			mEnabledFormats |= FORMAT_TAB;
		if ("1".equals(items[4]))
			mEnabledFormats |= FORMAT_ENTER;
	}
	
	private void initAllCodeTypeInfo(String[] enabledCodeTypes) {
		Log.d(TAG, "initAllCodeTypeInfo()");
		
		// Every name in ALL_CODEC_TYPE gets an entry, 1 if listed and 0 otherwise; the map is not
		// cleared, so entries under other names stay as they are.
		for (String codeTypeName : ALL_CODEC_TYPE.keySet()) {
			int enabled = isCodeEnabled(enabledCodeTypes, codeTypeName);
			mAllCode.put(codeTypeName, enabled);
			Log.d(TAG, "add code type: " + codeTypeName + " - " + enabled);
			
		}
	}
	
	/**
	 * Linear scan that returns 1 for an exact, case-sensitive match and 0 otherwise, skipping null
	 * entries; for example "Aztec" with the defaults gives 1 and "MSI" gives 0.
	 */
	private int isCodeEnabled(String[] enabledCodes, String codeName) {
		Log.d(TAG, "isCodeEnabled() -" + codeName);
		
		for (String code : enabledCodes) {
			if (code == null)
				continue;
			
			if (code.equals(codeName))
				return 1;
		}
		
		return 0;
	}

	/**
	 * Each child element is identified by its first attribute value. A file that does not parse
	 * gives the defaults; a failure in a single number only logs and leaves that value unchanged.
	 */
	private void loadSettingsFromFile() {
		Log.d(TAG, "loadSettingsFromFile() ");
		
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();	    
	    org.w3c.dom.Document document = null;
	    
		if (dbf != null) { 
		    dbf.setValidating(false);
		    DocumentBuilder dbBuilder = null;
		    
		    try {
		    	dbBuilder = dbf.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				Log.w(TAG, e.getMessage(), e);
			}
		    if (dbBuilder != null) { 
				try {
					// A parse or read error leaves document null, which sends control to
					// loadDefaultSettings below; the file itself is not rewritten.
					document = dbBuilder.parse(mFile);
				} catch (SAXException e) {
					Log.w(TAG, e.getMessage(), e);
				} catch (IOException e) {
					Log.w(TAG, e.getMessage(), e);
				}
		    }
		}
		
		if (document != null) {
			// Only direct children of the root are read. Elements are matched by their first
			// attribute value, which saveSettingsToFile writes as "name", so these keys must match
			// the written ones letter for letter, including "ouput_format". An absent element
			// leaves its field as it was, for instance an empty mAllCode when there is no
			// enabled_code_type element.
			NodeList nodeList = document.getDocumentElement().getChildNodes(); 
			Node n = null;
			Attr tmp;
			for (int i = 0; i < nodeList.getLength(); i++) {
				
				n = nodeList.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					// Assumes every element carries at least one attribute.
					tmp = (Attr) n.getAttributes().item(0);
					Log.i(TAG, "node name:" + tmp.getValue() + ", content: "+ n.getTextContent());
					
					if ("profile_enabled".equals(tmp.getValue())) {
						mProfileEnabled = "1".equals(n.getTextContent());
						Log.d(TAG, "profile enabled? " + mProfileEnabled);
						
					} else if ("decoder_enabled".equals(tmp.getValue())) {
						mDecoderEnabled = "1".equals(n.getTextContent());
						Log.d(TAG, "decoder enabled? " + mDecoderEnabled);
						
					} else if ("enabled_code_type".equals(tmp.getValue()))
						initAllCodeTypeInfo(n.getTextContent().split(","));
					else if ("ouput_format".equals(tmp.getValue())) {
						// The string is kept as read and also parsed, so getBundle and
						// writeToParcel carry exactly the stored text.
						mOutputFormat = n.getTextContent();
						parseOutputFormat();
						
					}else if ("scan_params".equals(tmp.getValue())) {
			        	// Text is "index=value," pairs; the trailing comma adds no item because
			        	// split drops trailing empty strings. A pair whose numbers do not parse is
			        	// logged and skipped, and an empty text gives one such failure. Parsed
			        	// pairs add to mParams and overwrite equal indexes.
			        	String[] params = n.getTextContent().split(",");
			        	String[] tmps;
			        	for (int j = 0; j < params.length; j++) {
			        		tmps = params[j].split("=");
			        		try {
								mParams.put(Integer.parseInt(tmps[0]), Integer.parseInt(tmps[1]));
							} catch (NumberFormatException e) {
								Log.w(TAG, e.getMessage(), e);
							}
						}
					} else if ("enabled_scan_button".equals(tmp.getValue())) {
						try {
							// A non-numeric value is logged and the field keeps its previous
							// value, 0 while loading.
							mEnabledScanButtons = Integer.parseInt(n.getTextContent());
						} catch (NumberFormatException e) {
							Log.w(TAG, e.getMessage(), e);
						}
					} else if ("output_mode".equals(tmp.getValue())) {
						try {
							mOutputMode = Integer.parseInt(n.getTextContent());
						} catch (NumberFormatException e) {
							Log.w(TAG, e.getMessage(), e);
						}
					} else {
						Log.e(TAG, "unknow element!");
					}
				}
			}
		} else {
			// Reached only when the whole document failed to parse.
			loadDefaultSettings();
		}
	}
	
	/**
	 * Rebuilds the whole document from the fields on each call and overwrites mFile, so every
	 * setter costs a full write; the output is seven "profile" elements under "root", each keyed
	 * by a "name" attribute.
	 */
	private void saveSettingsToFile() {
		Log.d(TAG, "saveSettingsToFile()");
		
	    final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    DocumentBuilder dbBuilder = null;
	    
	    try {
		    dbBuilder = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			Log.w(TAG, e.getMessage(), e);
		}

	    if (dbBuilder != null) {
		    org.w3c.dom.Document document = dbBuilder.newDocument();
		    document.setXmlStandalone(true);// omit standalone="no" from the XML declaration
		    
		    //xml entry point
		    Node root = document.createElement("root");
		    
		    // profile
		    Element profile =  document.createElement("profile");
		    profile.setAttribute("name", "profile_enabled");
		    profile.setTextContent(mProfileEnabled ? "1" : "0");
		    root.appendChild(profile);
		    
		    // decoder
		    Element decoder =  document.createElement("profile");
		    decoder.setAttribute("name", "decoder_enabled");
		    decoder.setTextContent(mDecoderEnabled ? "1" : "0");
		    root.appendChild(decoder);
		    
		    // code types 
		    Element types =  document.createElement("profile");
		    types.setAttribute("name", "enabled_code_type");
		    String tmpChar = "";
		    // Enabled names joined with a trailing comma, for example "Aztec,QR Code,", in HashMap
		    // iteration order; an all-disabled map writes an empty text, which on load disables
		    // every code.
		    for (String name : mAllCode.keySet()) {
				if (mAllCode.get(name) == 1)
					tmpChar = tmpChar + name + ",";
			}
		    
		    types.setTextContent(tmpChar);
		    root.appendChild(types);
		    
		    // output formats
		    Element formats =  document.createElement("profile");
		    formats.setAttribute("name", "ouput_format");
		    formats.setTextContent(mOutputFormat);
		    root.appendChild(formats);
		    
		    // params
		    Element scanParams =  document.createElement("profile");
		    scanParams.setAttribute("name", "scan_params");
		    tmpChar = "";
		    // Same pattern for parameters: {15=2, 8=1} gives "15=2,8=1," in HashMap order.
		    for (int param : mParams.keySet()) 
		    	tmpChar = tmpChar + String.valueOf(param) + "=" + String.valueOf(mParams.get(param)) + ",";
		    
		    scanParams.setTextContent(tmpChar);
		    root.appendChild(scanParams);
		    
		    // enabled_scan_button
		    Element enabledButton =  document.createElement("profile");
		    enabledButton.setAttribute("name", "enabled_scan_button");
		    enabledButton.setTextContent(String.valueOf(mEnabledScanButtons));
		    root.appendChild(enabledButton);
		    
		    // output_mode
		    Element outputMode =  document.createElement("profile");
		    outputMode.setAttribute("name", "output_mode");
		    outputMode.setTextContent(String.valueOf(mOutputMode));
		    root.appendChild(outputMode);
		    
		    
		    document.appendChild(root);
		    final TransformerFactory transformerFactory = TransformerFactory.newInstance();
		    Transformer transformer;
			try {
				transformer = transformerFactory.newTransformer();
				// Transformer and write errors are only logged; the in-memory fields keep their
				// new values either way.
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");//Whether pretty-print is enabled or disabled
				transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
				StreamResult result = new StreamResult(mFile);
				transformer.transform(new DOMSource(document), result);

			} catch (TransformerConfigurationException e) {
				Log.w(TAG, e.getMessage(), e);
			} catch (TransformerException e) {
				Log.w(TAG, e.getMessage(), e);
			}
	    }
	}
	
	/**
	 * Enable a code format
	 * @param codeName
	 * @param enable
	 */
	public void enableCodeFormat(String codeName, boolean enable) {
		Log.d(TAG, "enableCodeFormat(): " + codeName + " - " + enable);
		// Any name is accepted; one that is not a key of ALL_CODEC_TYPE is written to the file but
		// not restored on load, and getCodeParams skips it.
		mAllCode.put(codeName, enable ? 1 : 0);
		
		saveSettingsToFile();
	}
	
	/**
	 * @param enabled, whether Scanner is enabled or not
	 */
	public void enableDecoder(boolean enabled) {
		Log.d(TAG, "enableDecoder() -" + enabled);
		mDecoderEnabled = enabled;
		
		saveSettingsToFile();
	}
	
	/**
	 * 
	 * @param outputMode
	 * 					{@link #OUTPUT_MODE_KEYBOARD} or {@link #OUTPUT_MODE_INTENT}
	 * @param enable
	 */
	public void enableOutputMode(int outputMode, boolean enable) {
		Log.d(TAG, "enableOutputMode: " + outputMode +" - " + enable);
		// Sets or clears only the given bits and keeps the rest: from mode 1, enabling INTENT
		// gives 1|2 = 3, then disabling KEYBOARD gives 3 & ~1 = 2.
		int enabled = mOutputMode;
		if (enable)
			enabled |= outputMode;
		else
			enabled &= ~outputMode;
		
		mOutputMode = enabled;
		Log.d(TAG, "enabled output mode bit: " + mOutputMode);
		saveSettingsToFile();
	}
	
	/**
	 * @param enabled, whether this profile is enabled or not 
	 */
	public void enableProfile(boolean enabled) {
		Log.d(TAG, "enableDecoder() -" + enabled);
		mProfileEnabled = enabled;
		
		saveSettingsToFile();
	}
	
	public void enableScanButton(int keyCode, boolean enable) {
		Log.d(TAG, "enableScanButton(): " + keyCode + " - " + enable);
		Log.d(TAG, "enabled scan button bits: " + mEnabledScanButtons);
		// Same bit logic as enableOutputMode: 0x03 with RIGHT cleared gives 3 & ~2 = 1, left only.
		int enabled = mEnabledScanButtons;
		if (enable)
			enabled |= keyCode;
		else
			enabled &= ~keyCode;
		
		mEnabledScanButtons = enabled;
		Log.d(TAG, "enabled scan button bits: " + mEnabledScanButtons);
		saveSettingsToFile();
	}
	
	/**
	 * @return All code type strings, which are defined in ScanProfile
	 */
	public String[] getAllCodeType() {
		// A new array from the table's keys on each call, in HashMap iteration order.
		return ALL_CODEC_TYPE.keySet().toArray(new String[0]);
	}
	
	/**
	 * @return All scanner parameters 
	 */
	public Map<Integer, Integer> getAllScannerParms(){
		Log.d(TAG, "getAllScannerParms() ");
		// Returns the live map; changes made through it reach the file only when a later setter
		// saves.
		return mParams;
	}
	
	/**
	 * Bundle keys differ from the XML names, for example "enabled_button" and "output_format".
	 * Code types go in a nested bundle keyed by name, and parameters in another keyed by the
	 * decimal string of the index.
	 */
	public Bundle getBundle() {
		final Bundle bundle = new Bundle();
		bundle.putString("name", mProfileName);
		bundle.putInt("profile_enabled", mProfileEnabled ? 1 : 0);
		bundle.putInt("decoder_enabled", mDecoderEnabled ? 1 : 0);
		bundle.putString("output_format", mOutputFormat);
		bundle.putInt("enabled_button", mEnabledScanButtons);		
		bundle.putInt("output_mode", mOutputMode);
		
		Bundle codeTypeBundle = new Bundle();
		for (String name : mAllCode.keySet()) 
			codeTypeBundle.putInt(name,mAllCode.get(name));
		bundle.putBundle("all_code_map", codeTypeBundle);
		
		Bundle paramBundle = new Bundle();
		for (Integer param : mParams.keySet()) 
			paramBundle.putInt(String.valueOf(param), mParams.get(param));
		bundle.putBundle("params_map", paramBundle);
		
		return bundle;
	}
	
	/**
	 * @return All enabled code format translated into integers used by scan lib
	 */
	public Map<Integer, Integer> getCodeParams() {
		// Each name in mAllCode that is also in ALL_CODEC_TYPE maps its table integer to its 1 or
		// 0 flag, and other names are dropped; the inner loop is an equality lookup over the table
		// keys.
		final Map<Integer, Integer> codeParams = new HashMap<Integer, Integer>();
		for (String code : mAllCode.keySet()) {
			for (String type : ALL_CODEC_TYPE.keySet()) 
				if (code.equals(type)) {
					codeParams.put(ALL_CODEC_TYPE.get(type), mAllCode.get(code));
					break;
				}
		}
		
		return codeParams;
	}
	
	public String[] getDefaultCodeType() {
		// Returns the static array itself, not a copy.
		return DEFAULT_ENABLED_CODE_TYPE;
	}

	public int getEnabledOutputMode() {
		Log.d(TAG, "getEnabledOutputMode - " + mOutputMode);
		return mOutputMode;
	}

	/**
	 * @return Current profile file, 
	 * 		or NULL if ScanProfile is not properly initialized
	 */
	public File getFile() {
		Log.d(TAG, "getFile()");
		return mFile;
	}

	/**
	 * 
	 * @param formatIndex
	 * 					{@link #FORMAT_HEX, @link #FORMAT_TAB, @link #FORMAT_ENTER} 
	 * @return Whether specified output format is enabled.
	 */
	public boolean getOutputFormatBoolean(int formatIndex) {
		Log.d(TAG, StringBuilderUtils.newBuilder(formatIndex, "getOutputFormatBoolean() - ", ", enabled formats: ").append(mEnabledFormats).toString());
		// Only the three flag values, one at a time, are answered; FORMAT_PREFIX or combined
		// values such as HEX|TAB = 12 return false.
		if (formatIndex != FORMAT_HEX && formatIndex != FORMAT_TAB && formatIndex != FORMAT_ENTER)
			return false;
		
		return (mEnabledFormats & formatIndex) != 0;
	}

	/**
	 * 
	 * @param formatIndex
	 * 					{@link #FORMAT_PREFIX, @link #FORMAT_SUFFIX}
	 * @return Requested prefix or suffix.
	 */
	public String getOutputFormatString(int formatIndex) {
		Log.d(TAG, "getOutputFormatString() - " + formatIndex);
		if (formatIndex == FORMAT_PREFIX)
			return mPrefix;
		if (formatIndex == FORMAT_SUFFIX)
			return mSuffix;
		
		// null for any index other than FORMAT_PREFIX and FORMAT_SUFFIX.
		return null;
	}

	/**
	 * @return Current profile name.
	 */
	public String getProfileName() {
		Log.d(TAG, "getProfileName() - " + mProfileName);
		return mProfileName;
	}

	/**
	 * 
	 * @param param
	 * 			Scanner parameter index who's value is wanted.
	 * @return Specified integer scanner parameter.
	 */
	public int getScannerParam(int param) {
		Log.d(TAG, "getScannerParam() - " + param);
		// -1 for an index that was never set
		Integer value = mParams.get(param);
		return value != null ? value : -1;
	}
	
	/**
	 * @param codeName
	 * 
	 * @return Whether corresponding code format is enabled.
	 */
	public boolean isCodeFormatEnabled(String codeName) {
		// codeName must be a key of mAllCode; otherwise unboxing the null lookup throws
		// NullPointerException.
		int enabled = mAllCode.get(codeName);
		Log.d(TAG, "isCodeFormatEnabled? " + codeName + " - " + enabled);
		return enabled == 1;
	}

	/**
	 * @return Whether the decoder is enabled.
	 */
	public boolean isDecoderEnabled() {
		Log.d(TAG, "isDecoderEnabled()? -" + mDecoderEnabled);
		return mDecoderEnabled;
	}

	/**
	 * @return Whether this profile is enabled.
	 */
	public boolean isProfileEnabled() {
		Log.d(TAG, "isProfileEnabled()? -" + mProfileEnabled);
		return mProfileEnabled;
	}

	/**
	 * @param enableButton
	 * @return Whether specified button is enabled.
	 */
	public boolean isScanButtonEnabled(int enableButton) {
		Log.d(TAG, StringBuilderUtils.newBuilder(enableButton, "isScanButtonEnabled() - ", ", enabled button bits: ").append(mEnabledScanButtons).toString());
		// True when any requested bit is set: with 0x01 stored, asking for 0x03 gives true.
		return (mEnabledScanButtons & enableButton) != 0;
	}
	
	/**
	 * 
	 * @param index
	 * 			Scanner parameter index.
	 */
	public void removeScannerParam(int index) {
		Log.d(TAG, "removeScannerParam(): " + index);
		// Removing an index that is absent still rewrites the file.
		mParams.remove(index);
		
		saveSettingsToFile();
	}
	
	public int rename(String newName) {
		// newName is given without extension; ".xml" is appended and the file stays in its
		// directory. Returns 0 on success and -1 when the target exists or renameTo fails, in
		// which case mFile and the name are unchanged. File content is not rewritten.
		String newPathName = mFile.getParent() + "/" + newName + ".xml";	
		Log.i(TAG, "rename to: " + newPathName);
		
		File newFile = new File(newPathName);
		if (newFile.exists()) {
			Log.e(TAG, "new name existed!");
			return -1;
		}
		
		if (mFile.renameTo(newFile)) {
			mFile = newFile;
			mProfileName = newName;
			Log.i(TAG, "rename success");
			return 0;
		}
		
		Log.e(TAG, "Profile rename failed!");
		return -1;
	}
	
	/**
	 * Reset to default code format.
	 */
	public void resetCodeFormatToDefault() {
		Log.d(TAG, "resetCodeFormatToDefault()");
		
		// Sets every known code type's flag from the default list, then saves.
		initAllCodeTypeInfo(DEFAULT_ENABLED_CODE_TYPE);
		
		saveSettingsToFile();
	}
	
	/**
	 * Sets output format.
	 * @param formatIndex
	 * 					{@link #FORMAT_PREFIX, @link #FORMAT_SUFFIX, @link #FORMAT_HEX, @link #FORMAT_TAB, @link #FORMAT_ENTER}
	 * @param value
	 * 			prefix or suffix text; ignored for the other formats
	 * @param checked
	 * 			corresponding format checked or not
	 */
	public void setOutputFormat(int formatIndex, String value, boolean checked) {
		Log.d(TAG, "setOutputFormat():" + formatIndex + " - " + value);
		switch (formatIndex) {
		case FORMAT_PREFIX:
			mPrefix = value;
			break;
		case FORMAT_SUFFIX:
			mSuffix = value;
			break;
		case FORMAT_HEX:
		case FORMAT_TAB:
		case FORMAT_ENTER:
			int enabled = mEnabledFormats;
			if (checked)
				enabled |= formatIndex;
			else
				enabled &= ~formatIndex;
			
			mEnabledFormats = enabled;
			Log.d(TAG, "enabled formats: " + mEnabledFormats);
			break;

		default:
			break;
		}
		
		// Rebuilds the five-field string that parseOutputFormat reads; for example prefix "A",
		// empty suffix, HEX and ENTER set gives "A,,1,0,1". This runs for every formatIndex,
		// unknown ones included, so the file is always rewritten.
		mOutputFormat = mPrefix + "," + mSuffix + "," + 
				((mEnabledFormats & FORMAT_HEX) != 0 ? "1" : "0") + "," + 
				((mEnabledFormats & FORMAT_TAB) != 0 ? "1" : "0") + "," + 
				((mEnabledFormats & FORMAT_ENTER) != 0 ? "1" : "0");
		saveSettingsToFile();
	}
	
	public void setScannerParam(int param, int val) {
		Log.d(TAG, "setScannerParam(): " + param + " -" + val);
		mParams.put(param, val);
		
		saveSettingsToFile();
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are carried.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// The write order must match the Parcel constructor exactly. mFile, mEnabledFormats,
		// mPrefix and mSuffix are not written; the reader rebuilds the last three from
		// mOutputFormat.
		dest.writeString(mProfileName);
		dest.writeByte((byte) (mProfileEnabled ? 1 : 0));
		dest.writeByte((byte) (mDecoderEnabled ? 1 : 0));
		dest.writeString(mOutputFormat);
		dest.writeInt(mEnabledScanButtons);
		dest.writeInt(mOutputMode);
		dest.writeMap(mAllCode);
		dest.writeMap(mParams);
	}
	
	/**
	 * Required by Parcelable for unparcelling; createFromParcel goes through the Parcel
	 * constructor.
	 */
	final static public Parcelable.Creator<ScanProfile> CREATOR = new Parcelable.Creator<ScanProfile>() {

		@Override
		public ScanProfile createFromParcel(Parcel source) {
			return new ScanProfile(source);
		}

		@Override
		public ScanProfile[] newArray(int size) {
			return new ScanProfile[size];
		}
		
	};
	
}
