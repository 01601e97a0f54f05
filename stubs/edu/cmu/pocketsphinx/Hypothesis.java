// Stand-in for the pocketsphinx offline recognizer (native, a device): the text a search recognized.
package edu.cmu.pocketsphinx;

public class Hypothesis {

    private final String hypstr;

    public Hypothesis(String hypstr) {
        this.hypstr = hypstr;
    }

    public String getHypstr() {
        return hypstr;
    }
}
