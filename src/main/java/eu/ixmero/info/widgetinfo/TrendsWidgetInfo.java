/*
 * Settings of a trends widget bound to a controller: a list of trend lines and a fixed set of
 * three supported GUI types.
 */
package eu.ixmero.info.widgetinfo;

import eu.ixmero.util.AppLog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;

public class TrendsWidgetInfo extends WidgetWithControllerInfo
{

	private static final long serialVersionUID = 4360560523591518765L;

	@SuppressWarnings("serial")
	public static class TrendInfo implements Cloneable, Serializable
	{
		public Boolean shown;
		public String address, label, color;
		public Double precision;
		public BigDecimal lowLimit, highLimit;

		public TrendInfo()
		{
			// A new trend is shown by default; all other fields start as null.
			shown = true;
		}
		
		@Override
		public Object clone()
		{
			return cloneTrendInfo();
		}
		
		private TrendInfo cloneTrendInfo()
		{
			TrendInfo info = null;
			// Shallow copy made by Object.clone; if the exception is thrown, it is logged and null
			// is returned.
			try { info = (TrendInfo) super.clone(); }
			catch (CloneNotSupportedException e) { AppLog.log(Level.ERROR, e); }
			return info;
		}
	}

	public List<TrendInfo> trends;
	
	@Override
	public final void initialize()
	{
		super.initialize();
		// Creates an empty list only when none exists.
		if (trends == null)
			trends = new ArrayList<>();
	}
	
	@Override
	public final List<GuiType> getSupportedGuiTypes()
	{
		// Arrays.asList gives a fixed-size list, so callers cannot add to it or remove from it.
		return Arrays.asList(GuiType.TRENDS_DEFAULT, GuiType.TRENDS_CHART, GuiType.TRENDS_TABLE);
	}
	
	@SuppressWarnings("unused")
	protected TrendsWidgetInfo()
	{
		super(null);
	}
}
