/*
 * Paging contract: a caller checks hasMore before asking loadMore for the next page.
 */
package com.xiaomi.wv.download2;

/**
 * Loads the next page of a list.
 */
public interface PageLoader {
	boolean hasMore();

	void loadMore();
}
