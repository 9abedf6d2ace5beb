// Stand-in for SmartRefreshLayout 1.x (not served by any registry here): how a header or footer
// appears while pulled. Translate slides it in with the content; Scale grows it from the edge.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate,
    Scale
}
