/*
 * Sends commands from the native side into the page loaded in a WebView, by building JavaScript
 * source text and loading it as a "javascript:" URL. Most public methods route through
 * callController(), which turns a function name and already-formatted argument strings into a call
 * on Global.getIPhoneController(). A few methods call page functions directly through
 * evaluateScript(). Arguments are either quoted with JSONObject.quote, serialized JSON objects, or
 * plain numbers and booleans. Each call only sends the script; results from the page do not come
 * back through this class.
 */
package unnamed;

import android.util.Log;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This class allow to interact with JS side. It sends commands to JS through the web view.
 */
public final class JsBridge
{
	/***** CONSTANTS AND STATIC *****/

	private static String TAG = "JSWrapper"; //$NON-NLS-1$

	/***** FIELDS *****/

	/** WebView to use. */
	private final WebView webView;

	/***** CONSTRUCTORS *****/

	/***
	 * Create an instance  with concrete WebView.
	 * 
	 * @param view
	 *            WebView to use.
	 */
	public JsBridge(final WebView view) {
		Preconditions.notNull(view, "webView is null"); //$NON-NLS-1$

		this.webView = view;
	}

	/***** INTERFACE *****/

	public void enableContentEditing2(String sectionId) {
		// Calls a global page function directly instead of going through the controller object;
		// the quoted section id becomes a JavaScript string literal.
		evaluateScript("enableContentEditing(" + JSONObject.quote(sectionId) + ")"); //$NON-NLS-1$//$NON-NLS-2$
	}

	public void setPageMode(String modeValue) {
		// JSONObject.quote wraps the value in double quotes and escapes it, so any string becomes
		// a valid JavaScript string literal.
		callController("SetPageMode", JSONObject.quote(modeValue)); //$NON-NLS-1$
	}

	public void completePendingCommands() {
		callController("CompletePendingCommands"); //$NON-NLS-1$
	}

	public void requestPageClearContent() {
		callController("RequestPageClearContent"); //$NON-NLS-1$
	}

	public void requestPagePlainContent() {
		callController("RequestPagePlainContent"); //$NON-NLS-1$
	}

	public void addText() {
		callController("UserChoise_AddText"); //$NON-NLS-1$
	}

	public void editOE(final ParagraphType textMode) {
		Preconditions.notNull(textMode, "'textMode' must be non-null reference"); //$NON-NLS-1$
		// The code from getCode() is inserted into the script as is, without quoting, so it has to
		// be valid JavaScript argument text on its own.
		callController("UserChoise_EditOE", textMode.getCode()); //$NON-NLS-1$
	}

	public void addImage(final String path, int width, int height) {
		Map<String, String> stylesDic = new HashMap<String, String>();
		stylesDic.put("x", String.valueOf(0) + "px"); //$NON-NLS-1$//$NON-NLS-2$
		stylesDic.put("y", String.valueOf(0) + "px"); //$NON-NLS-1$//$NON-NLS-2$
		// The hash is taken while the map holds only the x and y entries, both fixed at "0px", so
		// the resulting id depends only on path.
		stylesDic.put("id", path + stylesDic.hashCode()); //$NON-NLS-1$
		stylesDic.put("pathImage", path); //$NON-NLS-1$
		stylesDic.put("width", String.valueOf(width)); //$NON-NLS-1$
		stylesDic.put("height", String.valueOf(height)); //$NON-NLS-1$

		// Built from a map of strings, this needs no try/catch, unlike the JSONObject.put calls in
		// addInk and addMedia.
		JSONObject element = new JSONObject(stylesDic);

		String s = element.toString();
		// The serialized object text, such as {"x":"0px",...}, is inserted as a JavaScript object
		// literal, not as a string.
		callController("UserChoise_AddImage", s); //$NON-NLS-1$
	}

	public void addInk(String id, String pathInk, int x, int y, int width, int height) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("id", id); //$NON-NLS-1$
			jsonObj.put("src", pathInk); //$NON-NLS-1$
			jsonObj.put("x", x); //$NON-NLS-1$
			jsonObj.put("y", y); //$NON-NLS-1$
			jsonObj.put("width", width); //$NON-NLS-1$
			jsonObj.put("height", height); //$NON-NLS-1$
			callController("UserChoise_AddInk", jsonObj.toString()); //$NON-NLS-1$
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void requestCursorLocation() {
		callController("RequestCursorLocation"); //$NON-NLS-1$
	}

	public void confirmCompleted(boolean actionResult) {
		// String.valueOf(boolean) gives "true" or "false", which JavaScript reads as boolean
		// literals.
		callController("ConfirmCompleted", String.valueOf(actionResult)); //$NON-NLS-1$
	}

	public void requestCurrentTextStyle() {
		callController("RequestCurrentTextStyle"); //$NON-NLS-1$
	}

	/**
	 * Issues request to get information about currently selected paragraph type.
	 */
	public void requestCurrentParagraphType() {
		callController("RequestCurrentParagraphType"); //$NON-NLS-1$
	}

	public void setCurrentTextStyle(final String value) {
		// Unlike setPageMode, the value is not quoted, so the caller must pass text that is
		// already a valid JavaScript expression, such as a quoted string or a JSON object.
		callController("SetCurrentTextStyle", value); //$NON-NLS-1$
	}

	public void raiseEditContentCompleted() {
		callController("RaiseEditContentCompleted"); //$NON-NLS-1$
	}

	public void moveCursorLeft() {
		// Always moves by one position; for example, this produces
		// Global.getIPhoneController().MoveCursorLeft(1).
		callController("MoveCursorLeft", String.valueOf(1)); //$NON-NLS-1$
	}

	public void moveCursorRight() {
		callController("MoveCursorRight", String.valueOf(1)); //$NON-NLS-1$
	}

	public void requestResources2Remove(final String resourceIds) {
		callController("RequestResources2Remove", JSONObject.quote(resourceIds)); //$NON-NLS-1$
	}

	public void requestDescendants2Remove(final String resourceIds) {
		callController("RequestDescendants2Remove", JSONObject.quote(resourceIds)); //$NON-NLS-1$
	}

	public void addRichTextRange(final int from, final String cssStyle) {
		// For example, from 5 and style "bold" the page receives
		// Global.getIPhoneController().RichText_AddRange(5, "bold").
		callController("RichText_AddRange", String.valueOf(from), JSONObject.quote(cssStyle)); //$NON-NLS-1$
	}

	public void replaceRichTextRange(final int from, final String cssStyle, final int length) {
		callController("RichText_ReplaceRange", String.valueOf(from), JSONObject.quote(cssStyle), String.valueOf(length)); //$NON-NLS-1$
	}

	public void removeLastRichText(int charCount) {
		callController("RichText_RemoveLast", String.valueOf(charCount)); //$NON-NLS-1$
	}

	public void unselectAll() {
		callController("UserChoise_UnselectAll"); //$NON-NLS-1$
	}

	public void resetState() {
		evaluateScript("Global.ResetState()"); //$NON-NLS-1$
	}

	public void addTextAfter() {
		callController("UserChoise_AddTextAfter"); //$NON-NLS-1$
	}

	public void applyCommands2(ArrayList<Command> commands) {
		JSONArray commandsJSONArray = new JSONArray();
		// Every command becomes one object with "type", "args" and, when available, "targetId",
		// and all of them go to the page in a single call.
		for (Command command : commands) {
			try {
				JSONObject commandObj = new JSONObject();
				JSONObject argsObj;
				argsObj = new JSONObject();
				for (KeyValuePair pair : command.getArguments()) {
					argsObj.put(pair.getKey(), pair.getValue());
				}
				commandObj.put("type", command.getType()); //$NON-NLS-1$
				// targetId is only added when both ownerID and index arguments exist; owner "p1"
				// with index "3" gives "p1:3".
				KeyValuePair ownerArgs = command.getArgument("ownerID"); //$NON-NLS-1$
				KeyValuePair indexArgs = command.getArgument("index"); //$NON-NLS-1$
				if (ownerArgs != null && indexArgs != null) {
					commandObj.put("targetId", ownerArgs.getValue() + ":" + indexArgs.getValue());	//$NON-NLS-1$//$NON-NLS-2$
				}

				commandObj.put("args", argsObj); //$NON-NLS-1$
				commandsJSONArray.put(commandObj);
			} catch (JSONException e) {
				// A command that fails to serialize is logged and left out, and the remaining
				// commands are still sent.
				Log.e(TAG, "JSON error", e); //$NON-NLS-1$
			}
		}
		// The array text is inserted as a JavaScript array literal; an empty command list still
		// sends applyCommands([]).
		evaluateScript("applyCommands(" + commandsJSONArray.toString() + ")"); //$NON-NLS-1$//$NON-NLS-2$
	}

	public void requestPixelsToPointsCoeff() {
		callController("RequestPixelsToPointsCoeff"); //$NON-NLS-1$
	}

	public void requestDocumentOffset() {
		callController("RequestDocumentOffset"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void requestMaxZIndex() {
		callController("RequestMaxZIndex"); //$NON-NLS-1$
	}

	public void addMedia(final String mediaId, final String filePath, final String fileName) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", mediaId); //$NON-NLS-1$
			// The same value is stored under both "id" and "mediaId".
			json.put("mediaId", mediaId); //$NON-NLS-1$
			json.put("path", filePath); //$NON-NLS-1$
			json.put("name", fileName); //$NON-NLS-1$
			callController("UserChoise_AddMedia", json.toString()); //$NON-NLS-1$
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void raiseOrientationChanged() {
		callController("RaiseOrientationChanged"); //$NON-NLS-1$
	}

	private void evaluateScript(String code) {
		// Loading a "javascript:" URL runs the code in the current page, and no return value comes
		// back to this method.
		this.webView.loadUrl("javascript:" + code); //$NON-NLS-1$
	}

	/**
	 * Each argument must already be JavaScript source text, because it is appended as is. String
	 * arguments therefore have to be quoted by the caller.
	 */
	private void callController(final String functionName, final String... functionArgs) {
		StringBuilder sb = new StringBuilder("Global.getIPhoneController()."); //$NON-NLS-1$
		sb.append(functionName);
		sb.append("("); //$NON-NLS-1$
		boolean addComma = false;
		// A direct null array is accepted and produces an empty argument list, the same as passing
		// no arguments.
		if (functionArgs != null) {
			for (String curArg : functionArgs) {
				if (addComma) {
					// The separator goes before every argument except the first; ("A", "1", "2")
					// gives Global.getIPhoneController().A(1, 2).
					sb.append(", ");	//$NON-NLS-1$
				}
				sb.append(curArg);
				addComma = true;
			}
		}
		sb.append(")");	//$NON-NLS-1$
		this.evaluateScript(sb.toString());
	}
}
