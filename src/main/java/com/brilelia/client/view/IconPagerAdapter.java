package com.brilelia.client.view;

/**
 * Adapter that supplies an icon and a list count for each page.
 */
public interface IconPagerAdapter {
	int getCount();
	int getIconResId(int index);
	int getListCount(int index);
}
