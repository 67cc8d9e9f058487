package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Several click events keyed by button.
 */
public final class MultiClickEvent extends JceStruct {
    static ArrayList<ClickEvent> cache_events;

    static {
        cache_events = new ArrayList<ClickEvent>();
        cache_events.add(new ClickEvent());
    }

    public ArrayList<ClickEvent> events = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.events != null) {
            out.write(this.events, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream in) {
        this.events = (ArrayList<ClickEvent>) in.read((Object) cache_events, 0, false);
    }
}
