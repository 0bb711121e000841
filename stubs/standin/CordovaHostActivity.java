/*
 * Stand-in for a Cordova app's main activity (org.apache.cordova.CordovaActivity, which would also build the real web
 * view and load the app's JavaScript). It is an AppCompatActivity hosting Cordova's own CordovaInterfaceImpl and
 * PluginManager; the plugins are the features that plugin.xml (the project root, the working directory) declares
 * for res/xml/config.xml, read by Cordova's own ConfigXmlParser. Only the web view is a stand-in (WebViewStandIn).
 */
package standin;

import android.os.Bundle;
import android.util.Xml;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileReader;
import java.io.IOException;

public class CordovaHostActivity extends AppCompatActivity {

    public static final String PLUGIN_XML = "plugin.xml";

    private WebViewStandIn webView;
    private PluginManager pluginManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigXmlParser parser = new ConfigXmlParser();
        try (FileReader reader = new FileReader(PLUGIN_XML)) {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(reader);
            parser.parse(xml);
        } catch (IOException | XmlPullParserException e) {
            // A missing or unreadable plugin.xml fails onCreate here; Cordova's own parser only
            // logs a missing config.xml and goes on.
            throw new IllegalStateException("Cannot read " + PLUGIN_XML, e);
        }
        CordovaInterfaceImpl cordovaInterface = new CordovaInterfaceImpl(this);
        webView = new WebViewStandIn(this);
        pluginManager = new PluginManager(webView.asCordovaWebView(), cordovaInterface, parser.getPluginEntries());
        cordovaInterface.onCordovaInit(pluginManager);
        pluginManager.init();
    }

    /** The call the JavaScript bridge makes for cordova.exec(success, error, service, action, args). */
    public void exec(String service, String action, String callbackId, String argsJson) {
        pluginManager.exec(service, action, callbackId, argsJson);
    }

    public WebViewStandIn getWebView() {
        return webView;
    }
}
