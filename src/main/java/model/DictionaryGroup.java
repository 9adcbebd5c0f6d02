/*
 * Holds one favourites group as a value that never changes: an id, a name, and an image and colour
 * kept as ints, all set in the constructor and only read back through the getters.
 */
package model;

/** A favourites group. */
public class DictionaryGroup {

    private final int id;
    private final String name;
    private final int image;
    private final int color;

    public DictionaryGroup(int id, String name, int image, int color) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }

    public int getColor() {
        return color;
    }
}
