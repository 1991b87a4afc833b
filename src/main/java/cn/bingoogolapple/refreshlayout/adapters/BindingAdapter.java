/*
 * Marker annotation with no members, retention or target settings declared.
 */
package cn.bingoogolapple.refreshlayout.adapters;

@interface BindingAdapter {}
