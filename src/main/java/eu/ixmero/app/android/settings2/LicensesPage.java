/*
 * Builds the page that lists third-party notices for libraries and data. Two groups of notices are
 * collected: those shared by all applications and those only for the Android app. Both groups go
 * into one sorted set, so their relative order in the source does not matter. Each notice in that
 * set then becomes one NoticeSetting item, added in set order. The title comes from a fixed string
 * resource rather than from any notice data.
 */
package eu.ixmero.app.android.settings2;

import android.content.Context;

import eu.ixmero.app.R;
import eu.ixmero.app.android.settings.NoticeSetting;
import eu.ixmero.util.licenses.License;
import eu.ixmero.util.licenses.Notice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Unlike the other pages here, this class is neither final nor does it declare its title method
 * final, so a subclass could override the title. All content is fixed once the constructor
 * returns.
 */
public class LicensesPage extends BasePage {

    /**
     * Everything is computed here, so the list reflects only the notices written into this
     * constructor at construction time. Adding a library means appending a new Notice to the
     * matching group below; its position in the list is decided by sorting, not by where it is
     * written. The same page object keeps its items for as long as it is held.
     */
    public LicensesPage(Context context) {
        // Java requires the superclass constructor to run first, so the base page is set up before
        // any item is added through addItems.
        super(context);

        /* All available notices */
        final SortedSet<Notice> all = new TreeSet<>();

        /* all necessary notices for all applications */
        all.addAll(
                Arrays.asList(
                        new Notice("ASM Analysis", "Copyright (c) INRIA, France Telecom", License.BSD_3C),
                        new Notice("ASM Commons", "Copyright (c) INRIA, France Telecom", License.BSD_3C),
                        new Notice("ASM Tree", "Copyright (c) INRIA, France Telecom", License.BSD_3C),
                        new Notice("ASM Utilities", "Copyright (c) INRIA, France Telecom", License.BSD_3C),
                        new Notice("ASM", "Copyright (c) INRIA, France Telecom", License.BSD_3C),
                        new Notice("Android Logging Log4j", "Copyright (c) Rolf Kulemann, Pascal Bockhorn ", License.APACHE_2),
                        new Notice("Animal Sniffer Annotations", "Copyright (c) Kohsuke Kaw, Stephen Connolly", License.MIT),
                        new Notice("Apache Commons CSV", "Copyright (c) The Apache Software Foundation", License.APACHE_2),
                        new Notice("Apache Commons Codec", "Copyright (c) The Apache Software Foundation", License.APACHE_2),
                        new Notice("Apache Commons Collections", "Copyright (c) The Apache Software Foundation", License.APACHE_2),
                        new Notice("Apache Commons Compress", "Copyright (c) The Apache Software Foundation", License.APACHE_2),
                        new Notice("Apache Commons IO", "Copyright (c) The Apache Software Foundation", License.APACHE_2),
                        new Notice("Apache Commons Lang", "Copyright (c) The Apache Software Foundation", License.APACHE_2),
                        new Notice("Apache Commons Logging", "Copyright (c) The Apache Software Foundation", License.APACHE_2),
                        new Notice("Apache Commons Net", "Copyright (c) The Apache Software Foundation", License.APACHE_2),
                        new Notice("Apache Commons Validator", "Copyright (c) The Apache Software Foundation", License.APACHE_2),
                        new Notice("Apache Groovy", "Copyright (c) The Apache Software Foundation", License.APACHE_2),
                        new Notice("Apache HttpClient Mime", "Copyright (c) The Apache Software Foundation", License.APACHE_2),
                        new Notice("Apache HttpClient", "Copyright (c) The Apache Software Foundation", License.APACHE_2),
                        new Notice("Apache HttpCore", "Copyright (c) The Apache Software Foundation", License.APACHE_2),
                        new Notice("Apache Log4j", "Copyright (c) The Apache Software Foundation", License.APACHE_2),
                        new Notice("BoringSSL", "Copyright (c) Various contributors", License.BORINGSSL),
                        new Notice("Bouncy Castle PKIX, CMS, EAC, TSP, PKCS, OCSP, CMP, and CRMF APIs", "Copyright (c) 2000 - 2019 The Legion of the Bouncy Castle Inc.", License.BOUNCY_CASTLE),
                        new Notice("Bouncy Castle Provider", "Copyright (c) 2000 - 2019 The Legion of the Bouncy Castle Inc.", License.BOUNCY_CASTLE),
                        new Notice("Checker Qual (Annotations)", "Copyright (c) Checker Framework developers", License.MIT),
                        new Notice("Conscrypt", "Copyright (c) The Android Open Source Project", License.APACHE_2),
                        new Notice("Delight Rhino Sandbox", "Copyright (c) Max Rohde", License.APACHE_2),
                        new Notice("EdDSA-Java", "Copyright (c) Various contributors", License.CC_10U),
                        new Notice("Error Prone Annotations", "Copyright (c) Google Inc.", License.APACHE_2),
                        new Notice("Extended StAX API", "Copyright (c) Oracle", License.CDDL_11),
                        new Notice("FastAdapter Library", "Copyright (c) Mike Penz", License.APACHE_2),
                        new Notice("FastInfoset", "Copyright (c) Oracle", License.APACHE_2),
                        new Notice("Fastutil", "Copyright (c) Sebastiano Vigna", License.APACHE_2),
                        new Notice("GSON", "Copyright (c) Google Inc.", License.APACHE_2),
                        new Notice("Guava: Google Core Libraries for Java", "Copyright (c) Google Inc.", License.APACHE_2),
                        new Notice("Ini4J", "Copyright (c) Ivan Szkiba", License.APACHE_2),
                        new Notice("Istack Common Utility Code Runtime", "Copyright (c) Oracle", License.CDDL_11),
                        new Notice("J2ObjC Annotations", "Copyright (c) Google Inc.", License.APACHE_2),
                        new Notice("JAXB API", "Copyright (c) Oracle", License.CDDL_11),
                        new Notice("JAXB Core", "Copyright (c) Oracle", License.CDDL_11),
                        new Notice("JAXB Runtime", "Copyright (c) Oracle", License.CDDL_11),
                        new Notice("JDOM", "Copyright (c) 2000-2012 Jason Hunter & Brett McLaughlin", License.JDOM),
                        new Notice("JOpt Simple", "Copyright (c) Paul Holser", License.MIT),
                        new Notice("JSON.simple ", "Copyright (c) Yidong Fang", License.APACHE_2),
                        new Notice("JSoup Java HTML Parser", "Copyright (c) Jonathan Hedley", License.MIT),
                        new Notice("Java Native Access Platform", "Copyright (c) Timothy Wall, Matthias Bläsing", License.APACHE_2),
                        new Notice("Java Native Access", "Copyright (c) Timothy Wall, Matthias Bläsing", License.APACHE_2),
                        new Notice("JavaBeans Activation Framework (JAF)", "Copyright (c) 1997-2017 Oracle and/or its affiliates", License.CDDL_11),
                        new Notice("JavaWriter", "Copyright (c) Square, Inc.", License.APACHE_2),
                        new Notice("Javax Inject", "Copyright (c) The JSR-330 Expert Group", License.APACHE_2),
                        new Notice("JetBrains Java Annotations", "Copyright (c) JetBrains Team", License.APACHE_2),
                        new Notice("Jimfs", "Copyright (c) Google Inc.", License.APACHE_2),
                        new Notice("Joda Time", "Copyright (c) Stephen Colebourne", License.APACHE_2),
                        new Notice("Kotlin Reflection", "Copyright (c) Kotlin Team, JetBrains", License.APACHE_2),
                        new Notice("Kotlin Standard Library Common", "Copyright (c) Kotlin Team, JetBrains", License.APACHE_2),
                        new Notice("Kotlin Standard Library JDK 7", "Copyright (c) Kotlin Team, JetBrains", License.APACHE_2),
                        new Notice("Kotlin Standard Library JDK 8", "Copyright (c) Kotlin Team, JetBrains", License.APACHE_2),
                        new Notice("Kotlin Standard Library", "Copyright (c) Kotlin Team, JetBrains", License.APACHE_2),
                        new Notice("Material Design Icons", "Copyright (c) Google Inc., Austin Andrews", License.APACHE_2),
                        new Notice("OkHttp", "Copyright (c) Square, Inc.", License.APACHE_2),
                        new Notice("Okio", "Copyright (c) Square, Inc.", License.APACHE_2),
                        new Notice("Protocol Buffers [Core]", "Copyright (c) Google Inc.", License.BSD_3C),
                        new Notice("Proxy-Vole", "Copyright (c) Bernd Rosstauscher, Markus Bernhardt, Andreas Kuhtz", License.APACHE_2),
                        new Notice("ReLinker", "Copyright (c) 2015 KeepSafe Software Inc.", License.APACHE_2),
                        new Notice("Rhino", "Copyright (c) Mozilla, Various contributors", License.MPL_20),
                        new Notice("Retrolambda", "Copyright (c) Esko Luontola", License.APACHE_2),
                        new Notice("SLF4J API Module", "Copyright (c) QOS.ch", License.MIT),
                        new Notice("TXW2 Runtime", "Copyright (c) Oracle", License.CDDL_11),
                        new Notice("kXML 2", "Copyright (c) Stefan Haustein", License.MIT)
                )
        );

        /* notices for the Android app */
        all.addAll(
                Arrays.asList(
                        new Notice("Android Architecture Components", "Copyright (c) The Android Open Source Project", License.APACHE_2),
                        new Notice("Android Iconics Library", "Copyright (c) Mike Penz", License.APACHE_2),
                        new Notice("Android Lifecycle", "Copyright (c) The Android Open Source Project", License.APACHE_2),
                        new Notice("Android Support Library", "Copyright (c) The Android Open Source Project", License.APACHE_2),
                        new Notice("Firebase Android SDK", "Copyright (c) 2018 Google LLC", License.APACHE_2),
                        new Notice("Material Dialogs", "Copyright (c) 2014-2016 Aidan Michael Follestad", License.MIT),
                        new Notice("MaterialDrawer Library ", "Copyright (c) Mike Penz", License.APACHE_2),
                        new Notice("MaterialProgressBar Library", "Copyright (c) Zhang Hai", License.APACHE_2),
                        new Notice("Materialize Library", "Copyright (c) Mike Penz", License.APACHE_2),
                        new Notice("MPAndroidChart", "Copyright (c) 2019 Philipp Jahoda", License.APACHE_2),
                        new Notice("Open Weather Map data", "Copyright (c) OpenWeather", License.ODBL),
                        new Notice("The Android Open Source Project", "Copyright (c) The Android Open Source Project", License.APACHE_2),
                        new Notice("Time4A", "Copyright (c) Meno Hochschild", License.APACHE_2),
                        new Notice("ZXing Android Embedded", "Copyright (c) ZXing authors, Journey Mobile", License.APACHE_2),
                        new Notice("ZXing", "Copyright (c) ZXing Authors", License.APACHE_2)
                )
        );

        /* add all notices */
        for (final Notice notice : new ArrayList<>(all)) {
            // The set is a TreeSet, so iteration follows Notice's natural ordering, and Notice
            // must be Comparable or adding it fails with a ClassCastException. Two notices that
            // compare as equal are stored once: addAll leaves the element already in the set and
            // drops the later one. So if an entry in the Android group compared equal to one in
            // the shared group, only the shared-group entry would be listed. Copying into an
            // ArrayList takes a snapshot in that sorted order. Each notice in the snapshot gets
            // exactly one NoticeSetting, so the item count equals the set size after duplicates
            // are removed.
            addItems(new NoticeSetting(context, notice));
        }
    }

    /**
     * Returns a resource id rather than a text string, so the title is looked up in the current
     * locale when it is shown.
     */
    @Override
    public int getTitleResource() {
        // Fixed title; unlike LocalizationPage, it does not depend on local mode.
        return R.string.libraries_and_data;
    }
}
