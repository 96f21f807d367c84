// Stand-in for com.github.anastr.flattimelib.intf.OnTimeFinish, which no registry serves here;
// written from the game's calls only.
package com.github.anastr.flattimelib.intf;

public interface OnTimeFinish {
    void onFinish();
}
