/*
 * Built-in radio stations, each holding a display title, a stream URL and a language. When the
 * station table has no rows for the app language, collectRadioPlayLists inserts the stations for
 * that language and uses each one's ordinal until the database assigns an id.
 */
package hu.teldalix.sdmp.playlist;

import hu.teldalix.sdmp.util.Lang;

public enum StationEnum {

    CLASS_FM("Class FM", "http://icast.connectmedia.hu/4784/live.mp3", Lang.HUN),
    MR_2("MR 2 Petőfi", "http://mr-stream.mediaconnect.hu/4737/mr2.aac", Lang.HUN),
    JAZZY("Jazzy", "http://online.jazzy.hu/jazzy.mp3?type=.mp3/;stream.mp3", Lang.HUN),
    KNAC("KNAC.COM", "http://s5.voscast.com:7346/", Lang.ENG),
    _1FM("1fmtop40", "http://sc-t40.1.fm:8075/", Lang.ENG),
    SMOOTH_JAZZ("SmoothJazz.com", "http://sj256.hnux.com/;?.mp3", Lang.ENG);

    private String name;
    private String url;
    private Lang lang;

    StationEnum(String name, String url, Lang lang) {
        this.name = name;
        this.url = url;
        this.lang = lang;
    }

    public String getTitle() {
        return name;
    }

    public Lang getLang() {
        return lang;
    }

    public String getUrl() {
        return url;
    }
}
