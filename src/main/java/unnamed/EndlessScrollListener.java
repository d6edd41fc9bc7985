package unnamed;

import android.widget.AbsListView;

/**
 * Scroll listener of a growing list: onListScrolled on every scroll, and onLoadMore once each
 * time the list has grown and its end comes within visibleThreshold items.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	private final int visibleThreshold;
	private int currentPage = 0;
	private int previousTotal = 0;
	private boolean loading = true;

	public EndlessScrollListener(int visibleThreshold) {
		this.visibleThreshold = visibleThreshold;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// A shorter list is a new one: start counting again.
		if (totalItemCount < previousTotal) {
			currentPage = 0;
			previousTotal = 0;
			loading = true;
		}
		if (loading && totalItemCount > previousTotal) {
			loading = false;
			previousTotal = totalItemCount;
			currentPage++;
		}
		if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
			loading = true;
			onLoadMore(currentPage + 1, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public abstract void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

	public abstract void onLoadMore(int page, int totalItemsCount);
}
