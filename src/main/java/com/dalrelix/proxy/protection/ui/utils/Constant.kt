/*
 * Top and bottom bar margins, stored as bare integers with no unit.
 */
package com.dalrelix.proxy.protection.ui.utils

const val TOP_BAR_MARGIN = 96
const val BOTTOM_BAR_MARGIN = 64
