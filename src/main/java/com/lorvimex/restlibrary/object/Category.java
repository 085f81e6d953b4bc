package com.lorvimex.restlibrary.object;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.models.SortDirections;
import com.lorvimex.restlibrary.models.SortTypes;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Questa classe rappresenta una categoria di contenuti
 **/

public class Category implements Serializable {

    /**
     * Possible layout values. The default constructor sets the layout to "", which matches none of
     * them.
     */
    public final static String LAYOUT_LIST = "list";
    public final static String LAYOUT_COLUMNS = "columns";
    public final static String LAYOUT_PREVIEW = "preview";
    /**
     *  Identificativo da relazionare con il campo category_id di content
     */
    private String _code;
    /**
     * Numero di contenuti associati alla categoria
     */
    private int _num_contents;
    /**
     *  Identificativo univoco della categoria
     */
    private long _id;
    /**
     * Nome della categoria
     */
    private String _name;
    /**
     *  Tipo di ordinamento applicato alla categoria <link>enum SORT_TYPES</link>
     */
    private SortTypes _sort;
    /**
     *  Direzione di ordinamento applicato alla categoria <link>enum SortDirections</link>
     */
    private SortDirections _sortdirection;
    /**
     *  Identificativo definito in dashboard di posizione della categoria
     */
    private int _position;
    /**
     *  Definisce se la categoria è abilitata o disabilitata
     */
    private boolean _enabled;
    /**
     *  Data di ultimo aggiornamento della categoria
     */
    private long _updatedAt;
    /**
     *   URL di riferimento alla categoria
     */
    private String _content_url;
    /**
     *  URI locale della Image associata alla categoria
     */
    private String category_image;
    /**
     * Riferimenti ai oggetti children della categoria
     */
    private Category[] _children;

    public String[] get_children_str() {
        return _children_str;
    }

    public void set_children_str(String[] _children_str) {
        this._children_str = _children_str;
    }

    /**
     * Riferimenti ai id dei children, verranno utilizzati per il calcolo dei riferimenti dei veri e propri
     * oggetti Category di tipo children
     */
    private String[] _children_str;

    /**
     * An _id and _position of -1 mean not yet set. _updatedAt starts at creation time.
     */
    public Category() {
        _code = "";
        _num_contents = 0;
        _id = -1;
        _name = "";
        _sort = SortTypes.name;
        _sortdirection = SortDirections.ASC;
        _position = -1;
        _enabled = false;
        _updatedAt = System.currentTimeMillis();
        _content_url = "";
        category_image = "";
        _children = new Category[0];
        _category_layout = "";
    }

    /**
     * Costruttore che utilizza un cursore del DB per configurare l'oggegetto
     *
     * @param c Il cursore device sulla singola riga contenente le informazioni sulla categoria
     */
    public Category(Cursor c) {
        // Every column read below must be in the cursor projection.
        set_id(c.getLong(c.getColumnIndex("_id")));
        set_code(c.getString(c.getColumnIndex("code")));
        set_num_contents(c.getInt(c.getColumnIndex("num_contents")));
        set_name(c.getString(c.getColumnIndex("name")));
        // Sort must be set before direction, because set_sort overwrites the direction. The stored
        // sort_direction then wins.
        set_sort(c.getString(c.getColumnIndex("sort")));
        set_sortdirection(c.getString(c.getColumnIndex("sort_direction")));
        set_position(c.getInt(c.getColumnIndex("position")));
        set_enabled(c.getInt(c.getColumnIndex("enabled")) != 0);
        set_updatedAt(c.getLong(c.getColumnIndex("updated_at")));
        set_content_url(c.getString(c.getColumnIndex("content_url")));
        setCategory_image(c.getString(c.getColumnIndex("category_img")));
        setCategoryLayout(c.getString(c.getColumnIndex("category_layout")));
        // A null children column throws here. Instances built from a cursor fill only
        // _children_str; _children stays empty until set_children or addChildren, and
        // getContentValues writes the children of _children only.
        set_children_str(c.getString(c.getColumnIndex("children")).split("__,__"));
        _children = new Category[0];
    }

    /**
     * Restituisce il contentValues associato alla categoria in modo da poterlo inserire nel DB
     *
     * @return restituisce i contentvalues associati
     */
    public ContentValues getContentValues(boolean is_main) {
        // is_main is written as 1 or 0 and is not stored on the object. The caller must state it
        // on every save.
        ContentValues cv = new ContentValues();
        cv.put("_id", get_id());
        cv.put("code", get_code());
        cv.put("num_contents", get_num_contents());
        cv.put("name", get_name());
        cv.put("sort", String.valueOf(get_sort()));
        cv.put("sort_direction", String.valueOf(get_sortdirection()));
        cv.put("position", get_position());
        cv.put("enabled", is_enabled());
        cv.put("updated_at", get_updatedAt());
        cv.put("content_url", get_content_url());
        cv.put("category_img", getCategory_image());
        cv.put("category_layout", getCategoryLayout());
        cv.put("is_main", is_main ? 1 : 0);
        Category[] children = get_children();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Children are written as their ids separated by ", ". For example, children with ids 3
        // and 7 give "3, 7", and no children give "".
        for (Category c : children) {
            sb.append(c.get_id());
            if (i < children.length - 1) {
                sb.append(", ");
            }
            i++;
        }
        cv.put("children", sb.toString());
        return cv;
    }

    /**
     * @return restituisce il codice di riferimento (per std project con anagrafica = server) della categoria
     */
    public String get_code() {
        return _code;
    }

    /**
     * @return restituisce il numero di contenutu associati alla categoria
     */
    public int get_num_contents() {
        return _num_contents;
    }

    /**
     * @return restituisce il valore dell'identificativo univoco della categoria
     */
    public long get_id() {
        return _id;
    }

    /**
     * @return restituisce il nome della categoria
     */
    public String get_name() {
        return _name;
    }

    /**
     * @return restituisce il tipo di ordinamento dei contenuti all'interno della categoria
     */
    public SortTypes get_sort() {
        return _sort;
    }

    /**
     * Restituisce la direzione di ordinamento dei contenuti
     *
     * @return Direzione dell'ordinamento enum SortDirections
     */
    public SortDirections get_sortdirection() {
        return _sortdirection;
    }

    public void set_sortdirection(SortDirections value) {
        this._sortdirection = value;
    }

    /**
     * The match ignores case, so "desc" gives DESC. A null or unknown value gives ASC.
     */
    public void set_sortdirection(String sortDirection) {
        if (sortDirection != null)
            for (SortDirections s : SortDirections.values()) {
                if (sortDirection.equalsIgnoreCase(s.toString())) {
                    set_sortdirection(s);
                    return;
                }
            }
        // default ASC.
        set_sortdirection(SortDirections.ASC);
    }

    public int get_position() {
        return _position;
    }

    public boolean is_enabled() {
        return _enabled;
    }

    public long get_updatedAt() {
        return _updatedAt;
    }

    public String get_content_url() {
        return _content_url;
    }

    public void set_code(String _code) {
        this._code = _code;
    }

    public void set_num_contents(int _num_contents) {
        this._num_contents = _num_contents;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    /**
     * This also overwrites the direction. Call set_sortdirection afterwards to keep a different
     * one. A null sort throws at the switch.
     */
    public void set_sort(SortTypes sort) {
        this._sort = sort;
        // In base al tipo di sort imposta il tipo di direzione
        switch (_sort) {
            case name:
                _sortdirection = SortDirections.ASC;
                break;
            case creation:
                _sortdirection = SortDirections.ASC;
                break;
            case creation_desc:
                _sortdirection = SortDirections.DESC;
                break;
            case date:
                _sortdirection = SortDirections.ASC;
                break;
            case date_desc:
                _sortdirection = SortDirections.DESC;
                break;
            case position:
                _sortdirection = SortDirections.ASC;
                break;
            case distance:
                _sortdirection = SortDirections.ASC;
                break;
        }

    }

    /**
     * A null or unknown value gives name, and therefore ASC.
     */
    public void set_sort(String sortString) {
        if (sortString != null)
            for (SortTypes s : SortTypes.values()) {
                if (sortString.equalsIgnoreCase(s.toString())) {
                    set_sort(s);
                    return;
                }
            }
        // default il nome.
        set_sort(SortTypes.name);
    }

    public void set_position(int _position) {
        this._position = _position;
    }

    public void set_enabled(boolean _enabled) {
        this._enabled = _enabled;
    }

    public void set_updatedAt(long _updatedAt) {
        this._updatedAt = _updatedAt;
    }

    public void set_content_url(String _content_url) {
        this._content_url = _content_url;
    }

    public String getCategory_image() {
        return category_image;
    }

    public void setCategory_image(String category_image) {
        this.category_image = category_image;
    }

    /**
     * Questo meopdo restituisce la modalità di visualizzazione dei contenuti all'interno della categoria
     * Identifica come la lista dovrà essere visualizzata per la categoria alias come
     * saranno visibili i contenuti.
     *
     * @return Layout di categoria
     */
    public String getCategoryLayout() {
        return _category_layout;
    }

    public void setCategoryLayout(String _category_layout) {
        this._category_layout = _category_layout;
    }

    public Category[] get_children() {
        return _children;
    }

    public void set_children(Category[] _children) {
        this._children = _children;
        // Keeps the children's ids too, for getChildrenFromDatabase.
        _children_str = new String[_children.length];
        for (int i = 0; i < _children.length; i++)
            _children_str[i] = String.valueOf(_children[i].get_id());
    }

    /**
     * Aggiunge il children se non è già presente
     *
     * @return true se il children è stato aggiunto
     */
    public boolean addChildren(Category child) {
        // Category does not override equals, so this checks for the same instance. Two objects
        // with the same _id are both added.
        boolean contained = (Arrays.asList(_children).contains(child));
        if (!contained) {
            // The array grows by one on each add by copying every element, so each add costs one
            // copy of the array.
            Category[] cTmp = new Category[_children.length + 1];
            for (int i = 0; i < _children.length; i++)
                cTmp[i] = _children[i];
            // Aggiunge il nuovo children
            cTmp[cTmp.length - 1] = child;
            _children = cTmp;
            return true;
        } else
            return false;
    }

    /**
     * Recupera dal database le categorie children non principali
     */
    public Category[] getChildrenFromDatabase(Context c) {
        // No query is run when there are no child ids.
        if (_children_str == null || _children_str.length == 0) {
            return new Category[0];
        } else {
            // For ids "3" and "7" this builds "_id IN (3, 7) AND is_main = 0".
            String where = "(";
            for (String s : _children_str) {
                where += s + ", ";
            }
            where = where.substring(0, where.length() - 2) + ")";
            where = "_id IN " + where + " AND is_main = 0";
            Cursor cursor = c.getContentResolver().query(DatabaseContract.getCategoryUri(c), null,
                    where,
                    null,
                    null);
            // Ids with no row, or whose row has is_main = 1, are left out. The result can be
            // shorter than _children_str.
            Category[] children = new Category[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                children[i] = new Category(cursor);
                i++;
            }
            cursor.close();
            return children;
        }

    }

    /**
     * This is "" after the default constructor and the database value after the cursor
     * constructor.
     */
    private String _category_layout;
}
