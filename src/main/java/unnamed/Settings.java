package unnamed;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * The app's settings, held in SwiftCloudApplication.settings. Flags are "Y" or "N".
 */
public class Settings implements Serializable {

	/** "Y" applies the session's translations to the screens' texts. */
	public String translationFlag = "N";
	/** "Y" asks CountFilters before a search. */
	public String countOnSearch = "N";
	public String filterLabel = "Filters";
	/** The filter value that stands for every value. */
	public String allFiltersValue = "All";
	/** "Y" keeps the values of the options after a changed product option; otherwise they are reset. */
	public String clearOptionsFlag = "N";
	/** "Y" applies the configured labels (LabelConfig). */
	public String customLabels = "N";
	public String saveQuoteEnabled = "N";
	/**
	 * Time zone of the date pickers; the device's by default. The checkout builds the picker's bounds
	 * and disabled days in the device's zone, and the picker matches disabled days in its own zone.
	 */
	public String timeZoneName = TimeZone.getDefault().getID();

	public String getTranslationFlag() {
		return translationFlag;
	}

	public String getCountOnSearch() {
		return countOnSearch;
	}

	public String getFilterLabel() {
		return filterLabel;
	}

	public String getAllFiltersValue() {
		return allFiltersValue;
	}

	public String getClearOptionsFlag() {
		return clearOptionsFlag;
	}

	public String getCustomLabels() {
		return customLabels;
	}

	public String getSaveQuoteEnabled() {
		return saveQuoteEnabled;
	}

	public String getTimeZoneName() {
		return timeZoneName;
	}
}
