package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of DeliveryDates. deliveryStep is "Delivery Options" or "Delivery Dates"; allDatesAvailable
 * "N" means only availableDates can be picked, otherwise any day of dateRange. Dates are "dd MMMM
 * yyyy" in English.
 */
public class DeliveryDatesResponse implements Serializable {

	private String status;
	private String deliveryStep;
	private String allDatesAvailable;
	private ArrayList<String> availableDates;
	private ArrayList<String> dateRange;

	public String getStatus() {
		return status;
	}

	public String getDeliveryStep() {
		return deliveryStep;
	}

	public String getAllDatesAvailable() {
		return allDatesAvailable;
	}

	public ArrayList<String> getAvailableDates() {
		return availableDates;
	}

	public ArrayList<String> getDateRange() {
		return dateRange;
	}
}
