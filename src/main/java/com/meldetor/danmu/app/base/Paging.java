/*
 * Mutable page counter used by the two paged list bases; it starts at page 1 with 10 rows per
 * page.
 */
package com.meldetor.danmu.app.base;

/**
 * 列表的分页状态。
 */
class Paging {
    static final int PAGE_DEFAULT = 1;
    static final int PAGE_SIZE = 10;

    int page = PAGE_DEFAULT;
    boolean hasMoreData = true;
}
