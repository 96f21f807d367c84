// Stand-in for com.github.hujiaweibujidao.wava.Techniques, which no registry serves here: the
// techniques the app calls, each handed on to the served com.daimajia.androidanimations library.
package com.github.hujiaweibujidao.wava;

public enum Techniques {
    Pulse(com.daimajia.androidanimations.library.Techniques.Pulse);

    final com.daimajia.androidanimations.library.Techniques technique;

    Techniques(com.daimajia.androidanimations.library.Techniques technique) {
        this.technique = technique;
    }
}
