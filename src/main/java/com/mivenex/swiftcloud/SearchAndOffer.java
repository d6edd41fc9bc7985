/*
 * Searches products by typed text or a scanned barcode, shows the results in a paged list with an
 * optional filter side menu, and loads offer groups into an expandable supplier list. A search
 * starts in onEditorAction, a scan result or a "scan" extra; it may first send a CountFilters and
 * then a DisplayFilters request, whose replies arrive in onSuccess. performSearch then runs a
 * SearchTask on a new thread for one page. The resultReceiver picks up the broadcast result and
 * keeps asking for the next page until a page comes back empty. The fields lastQuery, page,
 * resetPending, filters, activeFilterCount and canSearch are shared by these paths and decide
 * which result is applied and how the next request is built.
 */
package com.mivenex.swiftcloud;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivenex.countryfare.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiCallback;
import unnamed.ApiRequest;
import unnamed.CheckoutUtils;
import unnamed.CompanyAccount;
import unnamed.CountResponse;
import unnamed.DialogListener;
import unnamed.EndlessScrollListener;
import unnamed.FontManager;
import unnamed.Filter;
import unnamed.FilterAdapter;
import unnamed.FilterOption;
import unnamed.InfoDialog;
import unnamed.LoadingDialog;
import unnamed.OfferGroup;
import unnamed.PermissionHelper;
import unnamed.Product;
import unnamed.ProductAdapter;
import unnamed.ProductListener;
import unnamed.RequestMessages;
import unnamed.SearchResult;
import unnamed.SearchTask;
import unnamed.SupplierAdapter;
import unnamed.AccountProvider;

public class SearchAndOffer extends BaseActivity implements
		ApiCallback, DialogListener, TextView.OnEditorActionListener,
		View.OnFocusChangeListener {

	public static final String TAG = SearchAndOffer.class.getSimpleName();
	public EditText searchEdit;
	public ImageButton searchButton;
	public ExpandableListView suppliersList;
	public ListView productsList;
	public Activity activity;
	public TextView noDataView, headerCompanyView, filtersView,
			filterEmptyView, filterTitleView;
	public LoadingDialog loadingProgress;
	public RelativeLayout barcodeLayout, homeLayout, companyAccountLayout,
			searchParent, rightMenuHeader, filterContainer;
	public ImageView imgBarcode;
	public Spinner companySpinner;
	public SupplierAdapter supplierAdapter;
	public ProductAdapter productAdapter;
	public FilterAdapter filterAdapter;
	public String userId;
	public ListView filterList;
	/**
	 * activeFilterCount holds the number of filters whose selection is non-empty; it is recounted
	 * after a filter result, set to zero by the reset button, and decides whether performSearch
	 * sends the filters at all.
	 */
	public int layoutWidth, layoutHeight, activeFilterCount = 0;
	/**
	 * These arrays pair each search field with its clear button by index, so the text watcher can
	 * find the button for the field whose text changed; initViews fills the single slot of each.
	 */
	public EditText[] searchEdits = new EditText[1];
	public ImageButton[] searchButtons = new ImageButton[1];
	public View footerView;
	public ArrayList<FilterOption> selectedOptions;

	public AccountProvider accountProvider;
	public Button btnFilterDone, btnFilterReset;
	public ArrayList<Filter> filters;
	/**
	 * page is the number of the last page requested. performSearch(true) sets it to 0 and then
	 * increments it, so a new search asks for page 1, and each later call asks for page 2, 3 and
	 * so on, with pageSize items per page.
	 */
	public int page = 0, pageSize = 15;

	public int animDuration = 200;

	public SlidingMenu slidingMenu;
	public String headerCompany;

	public IntentFilter receiverFilter = new IntentFilter();

	/**
	 * lastQuery is the text of the search in progress. It is set from the field, the "scan" extra
	 * or a barcode result before searching, and resultReceiver drops any result whose search key
	 * differs from it.
	 */
	public String searchKey = "", lastQuery = "";
	/**
	 * resetPending tells resultReceiver to build a new adapter for the first page of a new search
	 * instead of only refreshing the current one; filterPanelShown tracks the company panel's
	 * slide position; scanMode marks the query as a scanned code.
	 */
	public boolean resetPending = false, filterPanelShown = false,
			scanMode = false;
	public String scanCode = "", selectedCompanyCode = "",
			selectedCompanyId = "", selectedCompanyTag = "";

	/**
	 * When loadingMore is true, resultReceiver appends results to the products field instead of
	 * the adapter, and sets pendingLoadMore instead of removing the list footer.
	 */
	public boolean loadingMore = false, pendingLoadMore = false;
	public HashMap<String, View> viewsById = new HashMap<String, View>();

	public TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(final Editable editable) {
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
				final int count, final int after) {
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {
			// Typing re-enables searching at once, without waiting for the 500 ms runnable that
			// onEditorAction posts.
			canSearch = true;
			for (int i = 0; i < searchEdits.length; i++) {
				// The changed text is matched to its EditText by comparing hash codes, and only
				// the first match gets its clear button updated.
				if (s.hashCode() == searchEdits[i].getText().hashCode()) {
					updateClearButton(searchEdits[i], searchButtons[i], s);
					break;
				}
			}
		}

	};
	public ProductListener productListener = new ProductListener() {

		@Override
		public void onResult(final String searchCode) {

			// A search code returned under request code 110 in onActivityResult is passed to the
			// product adapter's controller here.
			productAdapter.getController().setSearchCode(searchCode);
		}

		@Override
		public void onCancel() {

		}

	};

	/**
	 * Shows the clear button only while the text is non-empty, and clears any error shown on the
	 * field whenever the text changes.
	 */
	public final void updateClearButton(final EditText searchEdit,
			final ImageButton clearButton, final CharSequence s) {
		if (searchEdit != null && clearButton != null) {
			clearButton.setVisibility(s.length() > 0 ? View.VISIBLE
					: View.GONE);

			searchEdit.setError(null);
		}
	}

	public final void hideFilterPanel() {
		// The panel only moves when there are more than two company accounts; otherwise the call
		// does nothing and filterPanelShown is left unchanged.
		if (companyAccounts != null && companyAccounts.size() > 2) {
			filterPanelShown = false;

			companySpinner.setEnabled(false);

			// Slides the company panel up by one bar height, from translation 0 to minus the bar
			// height, and disables the spinner so a hidden panel cannot be used.
			ObjectAnimator lHidePanelAnimator = ObjectAnimator
					.ofFloat(companyAccountLayout, "translationY", 0,
							-SwiftCloudApplication.getInstance().getBarHeight());
			lHidePanelAnimator.setDuration(animDuration);
			lHidePanelAnimator.start();
		}

	}

	public final void showFilterPanel() {
		if (companyAccounts != null && companyAccounts.size() > 2) {
			filterPanelShown = true;

			companySpinner.setEnabled(true);

			// Slides the company panel down by one bar height, starting from translation 0, and
			// enables the spinner.
			ObjectAnimator lShowPanelAnimator = ObjectAnimator
					.ofFloat(companyAccountLayout, "translationY", 0,
							SwiftCloudApplication.getInstance().getBarHeight());
			lShowPanelAnimator.setDuration(animDuration);
			lShowPanelAnimator.start();

		}

	}

	/**
	 * Copies the id, code and tag of the account at the chosen position, and saves the id under
	 * "browseCmpId" through the account provider so it is kept beyond this screen.
	 */
	public AdapterView.OnItemSelectedListener companySelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			if (companyAccounts != null) {
				selectedCompanyId = companyAccounts.get(position).getId();
				selectedCompanyCode = companyAccounts.get(position).getCode();
				selectedCompanyTag = companyAccounts.get(position).getTag();

				if (accountProvider != null) {
					accountProvider.saveValue("browseCmpId", selectedCompanyId);
				}

			}
		}

		@Override
		public void onNothingSelected(final AdapterView<?> parent) {

		}

	};

	public BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {

				// The result is not read from the intent: it is read from the shared application
				// object, where SearchTask leaves it before the broadcast.
				SearchResult lSearchResult = SwiftCloudApplication
						.getInstance().getSearchResult();

				// A query of three or more characters counts as a message: the loading dialog
				// closes, the footer is handled, and on the first page the query text is shown as
				// the body of an info dialog.
				if (lSearchResult != null
						&& lSearchResult.getQuery() != null
						&& lSearchResult.getQuery().length() > 2) {

					dismissLoadingDialog();

					// While more items are loading, the footer is left in place and
					// pendingLoadMore is set instead.
					if (loadingMore) {
						pendingLoadMore = true;
					} else {
						removeLoadingFooter();
					}

					// The info dialog is shown only for the first page, so it does not appear
					// again for each following page, nor for a page of a search started before.
					if (page == 1 && lSearchResult == SearchTask.latestResult()) {
						new InfoDialog(activity,
								lSearchResult.getTitle(),
								lSearchResult.getQuery(),
								lSearchResult.getButtonLabel(), "", "",
								new DialogListener() {

									@Override
									public void onPositiveClick(
											final String aCaller,
											final String aUsageCode) {

									}

									@Override
									public void onNegativeClick(
											final String aCaller,
											final String aUsageCode) {

									}
								});
					}
				}

				// Only a result whose search key equals lastQuery, ignoring case, is applied.
				// Responses to an earlier query that arrive after the user has searched again are
				// dropped here, and so are pages of an earlier search for the same query.
				if (lSearchResult != null
						&& lSearchResult.getSearchKey() != null
						&& lastQuery
								.equalsIgnoreCase(lSearchResult
										.getSearchKey())) {

					dismissLoadingDialog();

					// Only the newest SearchTask result is applied, so an older result still
					// stored for the same key cannot be added twice.
					if (intent.getAction().equalsIgnoreCase(
							"com.swiftcloud.productsearch")
							&& lSearchResult == SearchTask.latestResult()) {

						searchKey = lSearchResult.getQuery();

						ArrayList<Product> lProducts = lSearchResult
								.getProducts();

						// In load-more mode the page goes to the products field, and the next page
						// is requested at once without touching the adapter.
						if (loadingMore) {
							for (Product lProduct : lProducts) {
								products.add(lProduct);
							}

							performSearch(false);
							return;
						}

						// Appending to the adapter's own list keeps the earlier pages; a fresh
						// list is only used when no adapter exists yet.
						ArrayList<Product> displayList;
						if (productAdapter == null)
							displayList = new ArrayList<Product>();
						else
							displayList = productAdapter.getItems();

						// An empty or null page ends the paging chain, because no further
						// performSearch call is made on this path.
						if (lProducts != null && lProducts.size() > 0) {

							for (Product lProduct : lProducts) {
								displayList.add(lProduct);
							}
							// The whole list is sorted again with each page, so items from a new
							// page can land between items from earlier pages.
							Collections.sort(displayList);

							// The first page after a new search builds a new adapter; later pages
							// only tell the existing adapter that its list grew. Example: a new
							// search sets resetPending, page 1 binds the list, and page 2 and
							// later pages only refresh it.
							if (resetPending) {
								bindProductList(displayList);
								resetPending = false;
							} else {
								productAdapter.notifyDataSetChanged();
							}
							// Asks for the next page right away, so pages keep loading one after
							// another until an empty page arrives.
							performSearch(false);
						}
					} else if (intent.getAction().equalsIgnoreCase(
							"com.swiftcloud.menu")) {
						// A menu broadcast finishes this screen, but it is only reached when a
						// stored result matches lastQuery.
						activity.finish();
					}
				}
			}

			catch (Exception aException) {
				// Any exception while handling a broadcast, such as a null list from the result,
				// is printed and that broadcast is ignored.
				aException.printStackTrace();
			}
		}
	};

	public ArrayList<Product> products = new ArrayList<Product>();

	@SuppressLint("InflateParams")
	public final void addLoadingFooter() {
		// The footer count check makes repeated calls add only one footer; the inflated view is
		// kept in footerView because removeLoadingFooter needs that same instance.
		if (productsList.getFooterViewsCount() == 0) {
			footerView = LayoutInflater.from(activity).inflate(
					R.layout.product_search_footer, null);

			TextView lTxtLoading = (TextView) footerView
					.findViewById(R.id.txtLoading);
			lTxtLoading.setTypeface(FontManager.getInstance().getTypeface());
			productsList.addFooterView(footerView);
		}
	}

	/**
	 * Sends the DisplayFilters request with the current text, page, page size, scan mode and
	 * filter selections; the "DisplayFilters" name given to ApiRequest is what onSuccess
	 * dispatches on.
	 */
	public void requestDisplayFilters() {
		try {
			showLoading();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("p_module",
					"DisplayFilters"));
			params.add(new BasicNameValuePair("p_usr_id", userId));
			params.add(new BasicNameValuePair("p_msg",

			RequestMessages.buildProductMessage(searchEdit.getText().toString()
					.trim(), String.valueOf(page), String.valueOf(pageSize),
					scanMode, filters)

			));

			new ApiRequest(activity, params, "DisplayFilters")
					.execute();

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same request shape as requestDisplayFilters, but without filters; the reply's flag in
	 * onSuccess decides whether filters are shown or the search runs directly.
	 */
	public void requestCountFilters() {
		try {
			showLoading();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("p_module",
					"CountFilters"));
			params.add(new BasicNameValuePair("p_usr_id", userId));
			params.add(new BasicNameValuePair("p_msg",

			RequestMessages.buildCountMessage(searchEdit.getText().toString()
					.trim(), String.valueOf(page), String.valueOf(pageSize),
					scanMode)

			));

			new ApiRequest(activity, params, "CountFilters")
					.execute();

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both dialog helpers check isShowing, so they can be called repeatedly from several paths;
	 * they do nothing before initViews has created the dialog.
	 */
	public final void showLoading() {
		if (loadingProgress != null && !loadingProgress.isShowing()) {
			loadingProgress.show();
		}
	}

	public final void dismissLoadingDialog() {
		if (loadingProgress != null && loadingProgress.isShowing()) {
			loadingProgress.dismiss();
		}
	}

	/**
	 * Clears focus from the search field and hides the soft keyboard through the window token,
	 * then through CheckoutUtils as well.
	 */
	public void hideKeyboard() {
		try {
			if (searchEdit != null && searchEdit.hasFocus())
				searchEdit.clearFocus();

			if (searchParent != null) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(searchParent.getWindowToken(), 0);
			}

			CheckoutUtils.hideKeyboard(activity);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void click(final View aView) {
		switch (aView.getId()) {

		case R.id.imgBarcode:

			boolean permissionOk = false;
			// Runtime camera permission exists only from Android 6.0 (API 23); below that the scan
			// starts directly. When permission is missing, the scan is started later from the
			// dialog in onRequestPermissionsResult.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (PermissionHelper.checkPermission(this,
						Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					permissionOk = true;
				} else {
					requestCameraPermission();
				}
			} else {
				permissionOk = true;
			}

			if (permissionOk)
				startBarcodeScan();

			// The slide transition is applied even when the scan did not start because permission
			// was missing.
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;

		// The search button clears the text; the watcher then hides the button again.
		case R.id.ibtnSearch:
			searchEdit.setText("");
			break;

		case R.id.relHome:

			// Other screens listening for the menu action are told to close, and this one finishes
			// itself directly.
			sendAction("com.swiftcloud.menu");
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;

		default:
			break;
		}
	}

	public final void sendAction(final String aAction) {
		sendBroadcast(new Intent().setAction(aAction));

	}

	/**
	 * Asks for the offers of the group currently selected in the supplier adapter; onSuccess later
	 * writes the reply into the group at the selected index at that moment.
	 */
	public void requestOfferDetails() {
		if (supplierAdapter != null) {
			showLoading();
			// showMessage is called on loadingProgress without a null check, so this needs
			// initViews to have run.
			loadingProgress.showMessage("Getting Offer Details....");

			String lSelectedGroup = supplierAdapter.getGroups()
					.get(supplierAdapter.getSelectedGroup()).getId();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("p_module",
					"DetailOffers"));
			params.add(new BasicNameValuePair("p_usr_id", userId));
			params.add(new BasicNameValuePair("p_msg", RequestMessages
					.buildOfferMessage(lSelectedGroup)));

			new ApiRequest(activity, params, "DetailOffers")
					.execute();
		}
	}

	public final void removeLoadingFooter() {
		if (productsList != null && productsList.getFooterViewsCount() != 0) {
			productsList.removeFooterView(footerView);
		}
	}

	/**
	 * canSearch debounces editor actions: onEditorAction clears it, and it is set again by the
	 * runnable 500 ms after a search starts, or by any text change.
	 */
	public boolean canSearch = true;
	public Handler handler = new Handler();
	public Runnable enableSearchRunnable = new Runnable() {

		@Override
		public void run() {
			canSearch = true;
		}
	};

	@Override
	public boolean onEditorAction(final TextView v, final int actionId,
			final KeyEvent event) {

		// On the count path canSearch stays false until a later CountFilters or DisplayFilters
		// response posts the runnable, or until the text changes.
		if (canSearch) {
			scanMode = false;
			canSearch = false;
			lastQuery = searchEdit.getText().toString().trim();

			// count filters first when the setting is enabled and no filter is active
			if (!org.apache.http.util.TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings
					.getCountOnSearch())
					&& SwiftCloudApplication.getInstance().settings
							.getCountOnSearch().equalsIgnoreCase("Y")) {

				// With the count setting "Y" and no active filters, the count request goes first
				// and onSuccess decides what follows; with filters already active, the search runs
				// directly.
				if (activeFilterCount < 1) {
					requestCountFilters();
				} else {
					performSearch(true);

					handler.postDelayed(enableSearchRunnable, 500);
				}

			} else {
				performSearch(true);

				handler.postDelayed(enableSearchRunnable, 500);
			}
		}

		// The editor action is always consumed, even when it is ignored because canSearch is
		// false.
		return true;
	}

	public void performSearch(final boolean aNewSearch) {

		// A new search hides the company panel, drops focus and the keyboard, empties the list,
		// hides the header and footer, and sets resetPending so the first page rebuilds the
		// adapter.
		if (aNewSearch) {

			if (filterPanelShown)
				hideFilterPanel();

			if (searchEdit != null && searchEdit.hasFocus())
				searchEdit.clearFocus();

			page = 0;

			CheckoutUtils.hideKeyboard(activity);

			showLoading();

			if (productAdapter != null)
				productAdapter.clear();

			headerCompanyView.setVisibility(View.GONE);

			resetPending = true;

			removeLoadingFooter();
		}
		// Incrementing after the reset gives 1 for a new search; each call from resultReceiver
		// moves to the next page.
		page++;

		// Filters are sent only when at least one has a selection; otherwise null is passed. Each
		// request runs on its own new thread and reports back through the broadcast.
		if (activeFilterCount > 0) {
			// add Filter
			Thread searchThread = new Thread(new SearchTask(activity, userId,
					searchEdit.getText().toString().trim(),
					String.valueOf(page), String.valueOf(pageSize), scanMode,
					filters));
			searchThread.start();
		} else {
			Thread searchThread = new Thread(new SearchTask(activity, userId,
					searchEdit.getText().toString().trim(),
					String.valueOf(page), String.valueOf(pageSize), scanMode,
					null));
			searchThread.start();
		}
	}

	/**
	 * The header shows the name of the first visible product while scrolling. Paging is not done
	 * in onLoadMore; resultReceiver requests the next page itself.
	 */
	public EndlessScrollListener scrollListener = new EndlessScrollListener(
			1) {

		@Override
		public void onListScrolled(final AbsListView view, final int firstVisibleItem,
				final int visibleItemCount, final int totalItemCount) {

			if (productAdapter != null) {
				// set header company view based on scrolling product list
				ArrayList<Product> lDisplayList = productAdapter.getItems();

				// The size check keeps the index inside the list when the first visible row is the
				// footer rather than a product.
				if (lDisplayList != null
						&& lDisplayList.size() > firstVisibleItem) {

					headerCompanyView.setVisibility(View.VISIBLE);

					filtersView.setVisibility(View.VISIBLE);

					headerCompanyView.setText(lDisplayList.get(
							firstVisibleItem).getName());
					// headerCompany is kept so the CountFilters reply can show the same name again
					// in the header.
					headerCompany = lDisplayList.get(firstVisibleItem)
							.getName();

				}
			}

		}

		@Override
		public void onLoadMore(final int currentPage, final int totalItemsCount) {
		}

	};

	public final void bindProductList(final ArrayList<Product> aProductList) {
		// A new adapter is created for each new search; the footer is added before setAdapter, as
		// older ListView versions require. Example: 15 products exceed 5, so the footer is shown.
		productAdapter = new ProductAdapter(activity, aProductList, "Search",
				productListener);
		if (aProductList.size() > 5)
			addLoadingFooter();

		productsList.setAdapter(productAdapter);
		productsList.setOnScrollListener(scrollListener);

	}

	@Override
	public void onSuccess(final String aApi, final Object aObject,
			final ArrayList<?> aData) {

		// Replies are dispatched by the request name given to ApiRequest; each branch closes the
		// loading dialog first.
		if (aApi.equals("Summaryoffers")) {
			dismissLoadingDialog();

			if (aData != null) {

				// The reply data is cast to a list of offer groups without checking; noDataView is
				// shown when the list has no groups.
				supplierAdapter = new SupplierAdapter(activity,
						(List<OfferGroup>) aData, suppliersList);
				suppliersList.setAdapter(supplierAdapter);

				suppliersList.setEmptyView(noDataView);
			}

		} else if (aApi.equals("DetailOffers")) {
			dismissLoadingDialog();

			if (aData != null) {
				if (supplierAdapter != null) {
					// The group at the selected index receives the offers, is written back, and is
					// expanded so the offers appear.
					OfferGroup lSelectedGroup = supplierAdapter.getGroups()
							.get(supplierAdapter.getSelectedGroup());
					lSelectedGroup.setOffers((ArrayList) aData);

					supplierAdapter.getGroups().set(
							supplierAdapter.getSelectedGroup(), lSelectedGroup);
					supplierAdapter.notifyDataSetChanged();

					suppliersList.expandGroup(supplierAdapter
							.getSelectedGroup());
				}
			}
		}

		else if (aApi.equals("CountFilters")) {
			dismissLoadingDialog();

			if (aObject != null) {
				CountResponse lResponse = (CountResponse) aObject;
				// A "Y" flag shows the header and the filter label and asks for the filter list;
				// onSuccess for DisplayFilters then starts the search. Any other flag searches at
				// once with the header hidden.
				if (!org.apache.http.util.TextUtils.isEmpty(lResponse.getFlag())
						&& lResponse.getFlag().equalsIgnoreCase("Y")

				) {

					// no search request for the list - show filters
					headerCompanyView.setVisibility(View.VISIBLE);

					filtersView.setVisibility(View.VISIBLE);

					headerCompanyView.setText(headerCompany);
					filtersView.setText(SwiftCloudApplication.getInstance().settings
							.getFilterLabel());
					requestDisplayFilters();
				} else {

					performSearch(true);

					handler.postDelayed(enableSearchRunnable, 500);

					headerCompanyView.setVisibility(View.GONE);

					filtersView.setVisibility(View.GONE);

				}
			}

		} else if (aApi.equals("DisplayFilters")) {
			dismissLoadingDialog();

			if (aData != null && aData.size() > 0) {
				ArrayList<Filter> lDisplayFilterList = (ArrayList<Filter>) aData;

				// Earlier selections are carried over to the new filter list by matching names,
				// ignoring case. Example: a previous "Brand" filter with [A] selected sets [A] and
				// its text on the new "brand" entry.
				if (filters != null && filters.size() > 0) {

					for (int i = 0; i < filters.size(); i++) {
						for (int j = 0; j < lDisplayFilterList.size(); j++) {
							if (filters.get(i).getName()
									.equalsIgnoreCase(
											lDisplayFilterList.get(j).getName())) {
								lDisplayFilterList.get(j).setSelected(
										filters.get(i).getSelected());
								lDisplayFilterList.get(j).setSelectedText(
										filters.get(i).getSelectedText());
							}
						}
					}

					// The existing list is refilled in place, so every holder of the filters
					// reference sees the new entries.
					filters.clear();
					filters.addAll(lDisplayFilterList);
				} else {
					filters = lDisplayFilterList;
				}
				filtersView.setVisibility(View.VISIBLE);

				// The label shows the count when filters are active. Example: with two filters
				// selected it reads the filter label followed by " (2)".
				if (activeFilterCount > 0) {
					filtersView.setText(SwiftCloudApplication
							.getInstance().settings.getFilterLabel()
							+ " ("
							+ activeFilterCount + ")");
				} else {
					filtersView.setText(SwiftCloudApplication
							.getInstance().settings.getFilterLabel());
				}

				// The side menu is built on the first filter reply; later replies only give the
				// adapter the new list.
				if (slidingMenu == null)
					setupSlidingMenu();
				else {

					// Returns without starting a search if the menu's list view was never found,
					// for example when setupSlidingMenu stopped on an exception.
					if (slidingMenu == null || filterList == null)
						return;

					filterAdapter.setFilters(filters);

				}

				// A filter reply with data always starts a new search; an empty reply starts none.
				performSearch(true);

				handler.postDelayed(enableSearchRunnable, 500);
			}
		}

	}

	/**
	 * Makes the layout a square whose side is the application's bar height.
	 */
	public final void resizeLayout(final RelativeLayout aLayout) {
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) aLayout
				.getLayoutParams();
		lParams.height = SwiftCloudApplication.getInstance().getBarHeight();
		lParams.width = SwiftCloudApplication.getInstance().getBarHeight();
		aLayout.setLayoutParams(lParams);
	}

	@Override
	public void onError(final String aApi, final Exception aEx) {
		// Errors from any request only close the loading dialog; nothing is retried and canSearch
		// is not restored here.
		dismissLoadingDialog();
	}

	@Override
	public void onPositiveClick(final String aCaller, final String aResponse) {
	}

	@Override
	public void onNegativeClick(final String aCaller, final String aResponse) {

	}

	public final void requestCameraPermission() {

		try {

			// If a rationale should be shown, the request waits for the user to press OK in an
			// explanation dialog; otherwise it is sent at once.
			boolean shouldAsk = PermissionHelper.shouldShowRationale(this,
					Manifest.permission.CAMERA);
			if (shouldAsk) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.permission_title));
				builder.setMessage(getString(R.string.camera_permission));
				builder.setPositiveButton(getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {

								// Permission request code 1 is handled in
								// onRequestPermissionsResult. It is separate from activity result
								// code 1 in onActivityResult, which is a different callback.
								PermissionHelper.requestPermissions(
										SearchAndOffer.this, new String[] {
												Manifest.permission.CAMERA, },
										1);

							}

						});
				builder.show();
			} else {
				// request the camera permission
				PermissionHelper
						.requestPermissions(this, new String[] {
								Manifest.permission.CAMERA, }, 1);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
			final String[] permissions, final int[] grantResults) {
		if (requestCode == 1) {
			// Received permission result for camera permission.
			// Check if the only required permission has been granted
			if (grantResults.length == 1
					&& PackageManager.PERMISSION_GRANTED == grantResults[0]) {
				new InfoDialog(activity,

						getString(R.string.permission_title),
						getString(R.string.camera_permission_granted),
						getString(R.string.button_ok), "", "",
						new DialogListener() {

							@Override
							public void onPositiveClick(final String aCaller,
									final String aUsageCode) {

								// After the grant, the scan starts only when the user confirms the
								// info dialog.
								startBarcodeScan();

							}

							@Override
							public void onNegativeClick(final String aCaller,
									final String aUsageCode) {

							}
						});
			} else {

				new InfoDialog(activity, getString(R.string.permission_title),
						getString(R.string.camera_permission_refused),

						getString(R.string.button_ok), "", "");
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Sets up the screen after a valid session. The receiver is registered before any request is
	 * sent, so no result broadcast is missed, and the Summaryoffers request always goes out last.
	 */
	public void initViews() {
		activity = this;
		accountProvider = new AccountProvider(activity);

		userId = SwiftCloudApplication.getInstance().getUserId();
		loadingProgress = new LoadingDialog(activity);

		receiverFilter.addAction("com.swiftcloud.productsearch");
		receiverFilter.addAction("com.swiftcloud.menu");
		receiverFilter.addAction("com.swiftcloud.search");
		registerReceiver(resultReceiver, receiverFilter);

		searchEdit = (EditText) findViewById(R.id.edtSearch);
		searchButton = (ImageButton) findViewById(R.id.ibtnSearch);
		suppliersList = (ExpandableListView) findViewById(R.id.listSuppliers);
		productsList = (ListView) findViewById(R.id.listProducts);
		noDataView = (TextView) findViewById(R.id.txtNoDataFound);
		headerCompanyView = (TextView) findViewById(R.id.txtHeaderCompany);
		barcodeLayout = (RelativeLayout) findViewById(R.id.relBarcode);
		homeLayout = (RelativeLayout) findViewById(R.id.relHome);
		companyAccountLayout = (RelativeLayout) findViewById(R.id.relCompanyAccount);

		imgBarcode = (ImageView) findViewById(R.id.imgBarcode);

		companySpinner = (Spinner) findViewById(R.id.spnCompanyAccount);

		searchParent = (RelativeLayout) findViewById(R.id.rlsearchparent);

		filtersView = (TextView) this.findViewById(R.id.txtFilters);

		filterContainer = (RelativeLayout) this
				.findViewById(R.id.rl_filtercontainer);

		searchEdit.setTypeface(FontManager.getInstance().getTypeface());

		noDataView.setTypeface(FontManager.getInstance().getTypeface());
		headerCompanyView.setTypeface(FontManager.getInstance().getTypeface());

		filtersView.setTypeface(FontManager.getInstance().getTypeface());

		// Color.parseColor throws on a malformed color string, so the header color must be a valid
		// color value.
		barcodeLayout.setBackgroundColor(Color.parseColor(SwiftCloudApplication
				.getInstance().getHeaderColor()));
		companyAccountLayout
				.setBackgroundColor(Color.parseColor(SwiftCloudApplication
						.getInstance().getHeaderColor()));

		searchEdit.setOnEditorActionListener(this);
		searchEdits[0] = searchEdit;
		searchButtons[0] = searchButton;

		searchEdit.addTextChangedListener(searchWatcher);

		if (SwiftCloudApplication.getInstance().themeCode.equalsIgnoreCase("W")) {
			imgBarcode.setImageResource(R.drawable.offer_barcode_white);
		}

		// Only the height of the barcode bar is set from the bar height; resizeLayout makes the
		// home button square.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) barcodeLayout.getLayoutParams();

		layoutParams.height = SwiftCloudApplication.getInstance().getBarHeight();
		barcodeLayout.setLayoutParams(layoutParams);

		searchEdit.setOnFocusChangeListener(this);

		companySpinner.setEnabled(false);

		filterContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {

				if (slidingMenu != null)
					slidingMenu.toggle();

			}
		});

		resizeLayout(homeLayout);

		// The map is handed to CheckoutUtils.applyTranslations together with the session's
		// translations; setupSlidingMenu later puts the filter title under key "501", which
		// replaces filtersView.
		viewsById.put("502", searchEdit);
		viewsById.put("501", filtersView);

		if (!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings
						.getTranslationFlag())

				&& SwiftCloudApplication.getInstance().settings
						.getTranslationFlag().equalsIgnoreCase("Y")) {
			if (SwiftCloudApplication.getInstance().getSession()
					.getTranslations() != null) {
				CheckoutUtils.applyTranslations(
						viewsById,

						SwiftCloudApplication.getInstance().getSession()
								.getTranslations());
			}
		}

		filtersView.setVisibility(View.GONE);

		// A "scan" extra with a non-empty code starts a scan-mode search right away; lastQuery is
		// set first so resultReceiver accepts the result.
		if (getIntent().hasExtra("scan")) {

			scanMode = true;
			scanCode = getIntent().getStringExtra("scan");

			if (scanCode != null && !scanCode.equalsIgnoreCase("")) {
				lastQuery = scanCode;

				searchEdit.setText(lastQuery);
				searchEdit.setSelection(searchEdit.getText().length());
				performSearch(true);
			}
		}

		// The offer groups load into the supplier list; onSuccess handles "Summaryoffers".
		List<NameValuePair> offerParams = new ArrayList<NameValuePair>();
		offerParams.add(new BasicNameValuePair("p_module", "Summaryoffers"));
		offerParams.add(new BasicNameValuePair("p_usr_id", userId));
		offerParams.add(new BasicNameValuePair("p_msg", RequestMessages.basicMessage()));
		new ApiRequest(activity, offerParams, "Summaryoffers").execute();
	}

	/**
	 * Builds the filter side menu, finds its views, applies translations, connects the filter
	 * list, the Done and Reset buttons and the header, and sizes the menu header once the barcode
	 * bar has been measured. Any exception stops the setup part way and is only printed.
	 */
	public final void setupSlidingMenu() {
		try {

			slidingMenu = new SlidingMenu(this);
			slidingMenu.setMode(1);

			slidingMenu.setTouchModeAbove(1);

			slidingMenu.setShadowWidthRes(R.dimen.shadow_width_search);
			slidingMenu.setShadowDrawable(R.drawable.shadow);
			slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			slidingMenu.setFadeDegree(0.35f);
			slidingMenu.attachToActivity(this, 1);
			slidingMenu.setMenu(R.layout.right_menu_layout);

			slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

				@Override
				public void onOpened() {

				}
			});

			slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

				@Override
				public void onClosed() {
					CheckoutUtils.hideKeyboard(SearchAndOffer.this);

				}

			});

			if (slidingMenu != null) {
				filterList = (ListView) slidingMenu
						.findViewById(R.id.list_filterNames);
				filterEmptyView = (TextView) slidingMenu
						.findViewById(R.id.txtEmpty);
				filterTitleView = (TextView) slidingMenu
						.findViewById(R.id.txtFilterTitle);
				rightMenuHeader = (RelativeLayout) slidingMenu
						.findViewById(R.id.relRightMenuHeader);
				btnFilterDone = (Button) slidingMenu
						.findViewById(R.id.btn_filterDone);
				btnFilterReset = (Button) slidingMenu
						.findViewById(R.id.btn_filterReset);

				rightMenuHeader.setBackgroundColor(getResources().getColor(
						R.color.filter_header));

				viewsById.put("501", filterTitleView);
				viewsById.put("637", btnFilterDone);
				viewsById.put("638", btnFilterReset);

				if (!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings
								.getTranslationFlag())

						&& SwiftCloudApplication.getInstance().settings
								.getTranslationFlag().equalsIgnoreCase("Y")) {

					if (SwiftCloudApplication.getInstance().getSession()
							.getTranslations() != null) {

						CheckoutUtils
								.applyTranslations(
										viewsById,
										SwiftCloudApplication
												.getInstance()
												.getSession()
												.getTranslations());
					}

				}

				// The adapter gets the current filters list; onSuccess later refreshes it through
				// setFilters.
				filterAdapter = new FilterAdapter(activity, filters);
				filterList.setAdapter(filterAdapter);
				filterList.setEmptyView(filterEmptyView);

				filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(final AdapterView<?> parent,

					final View view, final int position, final long id) {

						try {
							// open the options list only if the filter has real options
							if (filters.get(position).getOptions() != null
									&& filters.get(position).getOptions()
											.size() > 0
									&& !(filters.get(position).getOptions()
											.size() == 1 && org.apache.http.util.TextUtils
											.isEmpty(filters.get(position)
													.getOptions().get(0)))) {
								Intent lIntent = new Intent(activity,
										FilterOptionsList.class);
								// The chosen filter is passed as the "title" extra; the options
								// screen returns the changed filter under request code 222.
								lIntent.putExtra("title", filters.get(position));
								startActivityForResult(
										lIntent,
										222);
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
			}

			headerCompanyView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View view) {
					// Tapping the header opens the filter menu; this listener exists only after
					// the first filter reply has built the menu.
					slidingMenu.showMenu(true);
				}
			});

			btnFilterDone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View view) {

					// Done runs a new search with the current selections and closes the menu.
					performSearch(true);
					slidingMenu.toggle();
				}
			});

			btnFilterReset.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View view) {

					// Reset clears the count and label and empties the filters, then asks for a
					// fresh filter list; its reply replaces filters with a new list and starts a
					// new search.
					activeFilterCount = 0;

					filtersView
							.setText(SwiftCloudApplication
									.getInstance().settings.getFilterLabel());

					filters.clear();

					requestDisplayFilters();
				}
			});

			// size the filter menu header to the measured barcode bar height
			barcodeLayout
					.getViewTreeObserver()
					.addOnPreDrawListener(
							new ViewTreeObserver.OnPreDrawListener() {

								@Override
								public boolean onPreDraw() {

									// The listener removes itself first, so the sizing runs only
									// on the first draw pass.
									barcodeLayout
											.getViewTreeObserver()
											.removeOnPreDrawListener(this);
									layoutHeight = barcodeLayout
											.getMeasuredHeight();
									layoutWidth = barcodeLayout
											.getMeasuredWidth();

									// The menu header gets the measured height of the barcode bar,
									// so both bars line up.
									if (slidingMenu != null
											&& rightMenuHeader != null) {
										RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
												RelativeLayout.LayoutParams.MATCH_PARENT,
												layoutHeight);
										lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
										rightMenuHeader.setLayoutParams(lParams);
									}

									return true;
								}
							});

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void startBarcodeScan() {
		try {

			PackageManager lPackManager = this.getPackageManager();
			// Uses the ZXing scan intent in QR code mode. A handler whose package name contains
			// this app's package is chosen; with several such handlers the last one wins, and with
			// none the system chooses.
			Intent lIntent = new Intent("com.google.zxing.client.android.SCAN");
			lIntent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE",
					"QR_CODE_MODE");
			List<ResolveInfo> lListHandlers = lPackManager
					.queryIntentActivities(lIntent, 0);

			for (int i = 0; i < lListHandlers.size(); i++) {

				String currentHandler = lListHandlers.get(i).activityInfo.packageName;
				if (currentHandler.contains(this.getPackageName()))
					lIntent.setPackage(currentHandler);

			}

			// Request code 0 brings the result back under "SCAN_RESULT". If no handler exists, the
			// exception from starting the activity is caught and printed.
			startActivityForResult(lIntent, 0);
		} catch (Throwable aException) {
			aException.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		String lBarcodeCode = "";

		// Codes 0 and 1 (scanner results) fall through to the search at the end. Codes 110, 111,
		// 220 and 222 return after their own handling, and any other code or result returns at
		// once. Example: code 0 with a cancelled result fails every test and returns.
		if (requestCode == 0 && resultCode == RESULT_OK
				&& intent != null) {

			lBarcodeCode = intent.getStringExtra("SCAN_RESULT");
			if (lBarcodeCode == null) {

				// A scan with no result text shows the returned intent in a "Scan failed" dialog
				// and starts no search.
				new InfoDialog(activity,
						"Scan failed", intent.toString(), "OK", "", "",
						new DialogListener() {

							@Override
							public void onPositiveClick(final String aCaller,
									final String aUsageCode) {

							}

							@Override
							public void onNegativeClick(final String aCaller,
									final String aUsageCode) {

							}
						});

				return;
			}

		} else if (requestCode == 110) {

			if (resultCode == RESULT_OK) {
				String lResult = intent.getStringExtra("result");

				productListener.onResult(lResult);
			}
			return;

		} else if (requestCode == 111
				&& resultCode == RESULT_OK && intent != null) {

			if (intent.hasExtra("sku")) {

				if (productAdapter != null) {

					productAdapter.scanSku(intent.getStringExtra("sku"));
				}
			}
			return;

		} else if (requestCode == 220) {

			if (resultCode == RESULT_OK) {

				FilterOption lReturnOption = (FilterOption) intent
						.getSerializableExtra("selected_option");
				// The option list is taken from the adapter's controller on the first 220 result,
				// then kept in this field and updated in place.
				if (selectedOptions == null) {
					selectedOptions = productAdapter.getController()
							.getOptions();
				}

				ArrayList<FilterOption> lOptions = new ArrayList<FilterOption>();
				if (lReturnOption != null) {
					// Options before the changed one are kept as they are. The changed one gets
					// the new value, or null for "No Selection", and is unselected; the loop then
					// stops, so lOptions ends right after it.
					for (int i = 0; i < selectedOptions.size(); i++) {
						if (!selectedOptions.get(i).getName()
								.equalsIgnoreCase(lReturnOption.getName())) {
							lOptions.add(selectedOptions.get(i));
						} else {
							if (lReturnOption.getValue().equalsIgnoreCase(
									"No Selection")) {
								selectedOptions.get(i).setValue(null);
							} else {
								selectedOptions.get(i).setValue(
										lReturnOption.getValue());
							}
							selectedOptions.get(i).setSelected(false);
							lOptions.add(selectedOptions.get(i));
							break;
						}
					}
					// reset the options after the changed one unless the setting keeps them
					if (TextUtils
							.isEmpty(
                                    SwiftCloudApplication
											.instance.settings
											.getClearOptionsFlag())
							|| !SwiftCloudApplication
									.instance.settings
									.getClearOptionsFlag().equalsIgnoreCase("Y")) {
						// Clears every option after the changed one. Example: with options [Size,
						// Colour, Fit] and Colour changed, lOptions holds 2 entries, so only Fit
						// is cleared. A name that matches nothing leaves lOptions full and clears
						// nothing.
						for (int i = lOptions.size(); i < selectedOptions.size(); i++) {
							selectedOptions.get(i).setValue(null);
							selectedOptions.get(i).setSelected(false);

						}
					}
					productAdapter.getController().setOptions(selectedOptions);

				}

			}
			return;

		} else if (requestCode == 222
				&& resultCode == RESULT_OK) {

			Filter lReturnFilter = (Filter) intent
					.getSerializableExtra("selected_filter");
			if (lReturnFilter != null) {
				// Only the first filter with the same name, ignoring case, receives the returned
				// selection.
				for (int i = 0; i < filters.size(); i++) {
					if (filters.get(i).getName()
							.equalsIgnoreCase(lReturnFilter.getName())) {

						filters.get(i).setSelected(lReturnFilter.getSelected());
						// A selection that contains the "all" value is shown as that value alone.
						// An empty or null selection clears the text. Otherwise the values are
						// joined with commas, so [Red, Blue] becomes "Red,Blue".
						if (lReturnFilter.getSelected() != null && lReturnFilter
								.getSelected()
								.contains(
										SwiftCloudApplication.getInstance().settings
										.getAllFiltersValue())) {

							filters.get(i)
									.setSelectedText(
											SwiftCloudApplication.getInstance().settings
											.getAllFiltersValue());
							break;
						} else if (lReturnFilter.getSelected() == null
								|| lReturnFilter.getSelected().isEmpty()) {
							filters.get(i).setSelectedText(null);
						} else {
							StringBuilder builder = new StringBuilder();
							for (int k = 0; k < lReturnFilter.getSelected()
									.size(); k++) {

								if (k != lReturnFilter.getSelected().size() - 1) {
									builder.append(lReturnFilter.getSelected()
											.get(k) + ",");
								} else {
									builder.append(lReturnFilter.getSelected()
											.get(k));
								}

								filters.get(i).setSelectedText(
										builder.toString());
							}
							break;
						}
					}
				}
				filterAdapter.setFilters(filters);

				// The count is rebuilt from scratch: each filter with a non-empty selection adds
				// one.
				activeFilterCount = 0;
				for (int i = 0; i < filters.size(); i++) {
					if (filters.get(i).getSelected() != null
							&& filters.get(i).getSelected().size() > 0) {
						activeFilterCount++;
					}
				}

				if (activeFilterCount > 0) {
					filtersView
							.setText(SwiftCloudApplication.getInstance().settings
									.getFilterLabel()
									+ " ("
									+ activeFilterCount
									+ ")");
				} else {
					filtersView
							.setText(SwiftCloudApplication
									.getInstance().settings.getFilterLabel());
				}

				// Asking for the filter list again refreshes the menu, and its reply starts a new
				// search with these selections.
				requestDisplayFilters();
			}
			return;

		}

		else if (requestCode == 1 && resultCode == RESULT_OK) {

			if (intent != null) {

				lBarcodeCode = intent.getStringExtra("barcode");

			} else {
				return;
			}

		}

		else {
			return;
		}

		// search for the scanned code
		lastQuery = lBarcodeCode;
		searchEdit.setText(lBarcodeCode);

		scanMode = true;

		performSearch(true);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.serach_and_offer);

		// The views are set up only if the session check passes; otherwise the receiver is never
		// registered and no request is sent.
		if (CheckoutUtils.checkSession(this)) {
			initViews();

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws if the receiver was never registered, which happens when
			// the session check failed, so the exception is caught and printed.
			if (resultReceiver != null)
				unregisterReceiver(resultReceiver);
		} catch (Throwable aThrowable) {
			aThrowable.printStackTrace();
		}
	}

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {

		// Focusing the search field slides the company panel in; a new search hides it again.
		if (hasFocus) {
			if (!filterPanelShown) {
				showFilterPanel();
			}
		}

	}

	/**
	 * The company panels only move when this list holds more than two accounts; it starts empty.
	 */
	public ArrayList<CompanyAccount> companyAccounts = new ArrayList<CompanyAccount>();

}
