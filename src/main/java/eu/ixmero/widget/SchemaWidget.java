/*
 * Renders an SVG schema whose elements are hidden or given new text according to device states.
 * resolveLinks gathers every device that visibility rules, [[uid]] text placeholders or action
 * rules refer to into targetControls and subscribes stateListener, and a device change marks the
 * document stale and notifies this widget's listeners. loadSvg and unloadSvg reference-count
 * visible views and keep the raw bytes only while at least one view is open. getDocument rebuilds
 * the parsed document from those bytes on demand when stale, removing invisible elements and
 * filling placeholders with formatted device states.
 */
package eu.ixmero.widget;

import eu.ixmero.cloudaccess.api2.CloudResource;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.scheduler.week.WeekSchedule;
import eu.ixmero.info.TopologyInfo;
import eu.ixmero.info.Visibility;
import eu.ixmero.info.widgetinfo.AdvancedSchemaWidgetInfo;
import eu.ixmero.resourcemanagment.ResourceCache;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.util.AppLog;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.jdom2.Attribute;
import org.jdom2.Content;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Text;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.xml.sax.InputSource;

public final class SchemaWidget extends InfoWidget {

	/**
	 * The reluctant group captures each placeholder separately, e.g. "[[a]] and [[b]]" yields "a"
	 * and then "b".
	 */
	public static final Pattern TEXT_PLACEHOLDER_PATTERN = Pattern.compile("\\[\\[(.+?)]]");
	/**
	 * Text overrides are applied only to elements with these names.
	 */
	private static final List<String> TEXT_TAGS = Arrays.asList("text", "title", "tspan");

	/**
	 * Starts true and is set again by device changes, new bytes and failed builds. It also serves
	 * as the lock around rebuilding.
	 */
	private final AtomicBoolean documentStale = new AtomicBoolean(true);
	public ResourceCache resourceManager;
	private byte[] svgBytes;
	private Document svgDocument;
	/**
	 * Keyed by uid; the same map feeds visibility evaluation and placeholder substitution.
	 */
	private Map<String, AbstractDevice> targetControls = new ConcurrentHashMap<>();
	private Refreshable stateListener;
	/**
	 * Number of loadSvg calls not yet balanced by unloadSvg.
	 */
	private int visibleViewCount;

	public SchemaWidget(AdvancedSchemaWidgetInfo schemaWidgetInfo) {
		super(schemaWidgetInfo);
		stateListener = () -> {
			new StringBuilder("Schema ").append(getName()).append(" (").append(info.getUid()).append(") device state changed received");
			documentStale.set(true);
			notifyListeners(ChangeEvent.CHANGE);
		};
	}

	public final synchronized void loadSvg() {
		// Only the first open view loads the bytes; later calls just raise the count.
		if (visibleViewCount++ == 0) {
			new StringBuilder("Loading SVG of ").append(getName());
			CloudResource resource = resourceManager.getResource(getSchemaInfo().image);
			if (resource == null) {
				AppLog.warn("Schema resource not found");
				return;
			}
			this.setSvgBytes(resourceManager.getData(resource.id, false));
		}
	}

	public final synchronized void unloadSvg() {
		// An unbalanced unload is logged and ignored, so the count never goes below zero.
		if (visibleViewCount == 0) {
			AppLog.error("Invalid visible view count " + visibleViewCount + " of " + getName());
			return;
		}
		// The last closing view releases the bytes, which also drops the parsed document.
		if (--visibleViewCount == 0) {
			new StringBuilder("Unloading SVG of ").append(getName());
			this.setSvgBytes(null);
		}
	}

	public final AdvancedSchemaWidgetInfo getSchemaInfo() {
		return (AdvancedSchemaWidgetInfo) super.getInfo();
	}

	@Override
	public final void resolveLinks(DeviceGroup items) {
		super.resolveLinks(items);
		Map<String, Visibility.Rules> rules = Collections.unmodifiableMap(getSchemaInfo().visibilityRules);
		for (Visibility.Rules value : rules.values()) {
			List<Visibility.Rule> values = Collections.unmodifiableList(value.rules);
			for (Visibility.Rule rule : values) {

				AbstractDevice device = items.findDeviceByUid(rule.targetUid);
				if (device != null) {
					device.addListener(false, ChangeEvent.CHANGE, stateListener);
					targetControls.put(rule.targetUid, device);
				}
			}
		}
		Map<String, String> textOverrides = Collections.unmodifiableMap(getSchemaInfo().textOverrides);
		for (Map.Entry<String, String> entry : textOverrides.entrySet()) {
			if (entry.getValue() == null || entry.getValue().isEmpty()) continue;
			Matcher matcher = TEXT_PLACEHOLDER_PATTERN.matcher(entry.getValue());
			while (matcher.find()) {
				String match = null;
				if (matcher.groupCount() > 0) {
					match = matcher.group(1);
				}
				// Placeholders already collected from visibility rules are skipped so the same
				// device is not subscribed twice by this loop.
				if (match != null && !targetControls.containsKey(match)) {

					AbstractDevice device = items.findDeviceByUid(match);
					if (device != null) {
						device.addListener(false, ChangeEvent.CHANGE, stateListener);
						targetControls.put(match, device);
					}
				}
			}
		}
		Map<String, AdvancedSchemaWidgetInfo.ActionRules> actionRules = Collections.unmodifiableMap(getSchemaInfo().actionRules);
		for (AdvancedSchemaWidgetInfo.ActionRules value : actionRules.values()) {
			List<AdvancedSchemaWidgetInfo.ActionRule> values = Collections.unmodifiableList(value.rules);
			for (AdvancedSchemaWidgetInfo.ActionRule rule : values) {

				AbstractDevice device = items.findOutputByUid(rule.target);
				if (device != null) {
					device.addListener(false, ChangeEvent.CHANGE, stateListener);
					targetControls.put(rule.target, device);
				}
			}
		}
		// Each change of this widget, while the context is ready and not in strict mode, asks
		// every enabled BaseDevice target except week schedules to refresh.
		addListener(false, ChangeEvent.CHANGE, () -> {
			if (!GlobalContext.ready || GlobalContext.strictMode) return;
			for (AbstractDevice value : targetControls.values()) {
				if (value instanceof BaseDevice && value.isEnabled() && !(value instanceof WeekSchedule)) {
					((BaseDevice) value).refresh(true, false);
				}
			}
		});
	}

	@Override
	public final void dispose() {
		super.dispose();
		for (AbstractDevice value : targetControls.values()) {
			value.removeListener(ChangeEvent.CHANGE, stateListener);
		}
		targetControls.clear();
	}

	@Override
	public final void onItemsChanged(Collection<BaseDevice<?>> removedDevices) {
		super.onItemsChanged(removedDevices);
		for (AbstractDevice value : targetControls.values()) {
			value.onItemsChanged(removedDevices);
		}
	}

	/**
	 * Dropping the cached document and marking it stale makes the next getDocument rebuild from
	 * the new bytes, or return null when the bytes are null.
	 */
	private void setSvgBytes(byte[] svgBytes) {
		this.svgBytes = svgBytes;
		this.svgDocument = null;
		documentStale.set(true);
	}

	public final Document getDocument() {
		try {
			if (svgBytes == null) return null;
			synchronized (documentStale) {
				// The flag is cleared before the build starts, so a device change that arrives
				// during the build sets it again and the next call rebuilds rather than losing the
				// change.
				if (documentStale.getAndSet(false)) {
					SAXBuilder jdomBuilder = new SAXBuilder();
					// External entities and DTDs referenced by the SVG are not loaded
					jdomBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
					Document jdomDocument = jdomBuilder.build(new ByteArrayInputStream(svgBytes));

					// Each visibility key is an element id, and an element whose rules evaluate to
					// invisible is removed from its parent. The rules are identified as
					// "schemaName/elementId".
					for (Map.Entry<String, Visibility.Rules> entry : Collections.unmodifiableMap(getSchemaInfo().visibilityRules).entrySet()) {
						boolean visible = Visibility.computeVisibility(getSchemaInfo().name + "/" + entry.getKey(), entry.getValue(), targetControls);
						if (!visible) {
							Element element = findElementById(jdomDocument, entry.getKey());
							if (element != null) {
								element.getParent().removeContent(element);
							}
						}
					}

					for (Map.Entry<String, String> entry : Collections.unmodifiableMap(getSchemaInfo().textOverrides).entrySet()) {
						String value = entry.getValue();
						if (value == null || value.isEmpty()) continue;
						// Translation runs before substitution, so placeholders must survive
						// translation unchanged.
						value = TranslationManager.translate(value);
						Element element = findElementById(jdomDocument, entry.getKey());
						if (element == null || !TEXT_TAGS.contains(element.getName())) continue;
						{
							Matcher matcher = TEXT_PLACEHOLDER_PATTERN.matcher(value);
							while (matcher.find()) {
								String match = null;
								if (matcher.groupCount() > 0) {
									match = matcher.group(1);
								}
								// A uid that is missing or not a BaseDevice is shown as "?".
								// replace swaps every occurrence of that placeholder at once, and
								// repeated matches then find nothing left to replace.
								AbstractDevice device = targetControls.get(match);
								if (device instanceof BaseDevice) {
									value = value.replace("[[" + match + "]]", ((BaseDevice) device).getFormattedState());
								} else {
									value = value.replace("[[" + match + "]]", "?");
								}
							}
						}
						// An element without child elements simply has its whole content replaced
						// by the text.
						if (element.getChildren().isEmpty()) {
							element.setText(value);
						} else {
							// Otherwise only one holder of the text survives, either the first
							// non-blank text node or the first child element, whichever comes
							// first. Blank text, later text and elements, and any other content
							// are removed. Example: blank text, tspan a, tspan b leaves only tspan
							// a, which now holds the value.
							boolean hasText = false;
							Iterator<Content> iterator = element.getContent().iterator();
							while (iterator.hasNext()) {
								Content content = iterator.next();
								if (content instanceof Text) {
									if (hasText || ((Text) content).getText().trim().isEmpty()) {
										iterator.remove();
									} else {
										((Text) content).setText(value);
										hasText = true;
									}
								} else if (content instanceof Element) {
									if (hasText) {
										iterator.remove();
									} else {
										((Element) content).setText(value);
										hasText = true;
									}
								} else {
									iterator.remove();
								}
							}
						}
					}
					svgDocument = jdomDocument;
				}
			}
			return svgDocument;
		} catch (Exception e) {
			AppLog.error(e);
			documentStale.set(true);
		}
		return null;
	}

	/**
	 * Serializes with XMLOutputter's default format, or returns null when no document is
	 * available.
	 */
	public final String getSvgString() {
		try {
			Document doc = getDocument();
			if (doc != null) {
				XMLOutputter xmlOutput = new XMLOutputter();
				return xmlOutput.outputString(doc);
			}
		} catch (Exception e) {
			AppLog.log(Level.WARN, e);
		}
		return null;
	}

	/**
	 * Linear search in document order for the first element whose "id" attribute equals the given
	 * id; returns null when there is none or the search throws.
	 */
	public static Element findElementById(Document document, String id) {
		try {
			for (Element element : document.getDescendants(Filters.element())) {
				Attribute attribute = element.getAttribute("id");
				if (attribute != null && id.equals(attribute.getValue())) {
					return element;
				}
			}
		} catch (Exception e) {
			AppLog.warn("Cannot find element with id " + id, e);
		}
		return null;
	}


	@Override
	public final AdvancedSchemaWidgetInfo getInfo() {
		return (AdvancedSchemaWidgetInfo) super.getInfo();
	}
}
