/*
 * Holds one recorded command: its type, date, page id and id, plus named string arguments kept in
 * a map keyed by argument key.
 */
package unnamed;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public final class Command {

    @SuppressWarnings({"InstanceVariableOfConcreteClass", "CollectionDeclaredAsConcreteClass"})
    private final HashMap<String, KeyValuePair> arguments = new HashMap<>();

    private long id;
    private String type;
    private Date date;
    private long pageId;

    private long getId() {
        return id;
    }

    public void setId(long value) {
        this.id = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getPageId() {
        return pageId;
    }

    public void setPageId(long value) {
        this.pageId = value;
    }

    public void addArgument(KeyValuePair value){
        Preconditions.checkNotNull(value, "argument is null");
        // The map key comes from the pair itself; a pair with a null key is stored but cannot be
        // read back, since getArgument rejects a null key.
        arguments.put(value.getKey(), value);
    }

    public void putArgument(String key, String value){
        arguments.put(key, new KeyValuePair(key, value));
    }

    public KeyValuePair getArgument(String key){
        Preconditions.checkNotNull(key, "key is null");
        return arguments.get(key);
    }

    public Collection<KeyValuePair> getArguments(){
        // Returns the map's live values view, not a copy, and HashMap gives no defined iteration
        // order.
        return arguments.values();
    }

    public void putArgument(String argShapeWidth, float value) {
        // The float is stored as its decimal text, e.g. 2.5f becomes "2.5".
        putArgument(argShapeWidth, String.valueOf(value));
    }

    @Override
    public String toString() {
        // Only type and date are shown; id, page id and arguments are left out.
        return "Command{" +
                "type='" + type + '\'' +
                ", date=" + date +
                '}';
    }
}
