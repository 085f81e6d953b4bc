package com.lorvimex.restlibrary.object;

public class Language
{

    public Language(String key, String name)
    {
        _key = key;
        _name = name;
        _isEnabled = false;
    }

    public void set_key(String _key)
    {
        this._key = _key;
    }

    public void set_name(String _name)
    {
        this._name = _name;
    }

    public String getKey()
    {
        return _key;
    }

    public String getName()
    {
        return _name;
    }

    /**
     * Backed by _isEnabled, which is false after construction until setIsCurrentLanguage changes
     * it.
     */
    public boolean isCurrentLanguage()
    {
        return _isEnabled;
    }

    public void setIsCurrentLanguage(boolean _isCurrent)
    {
        this._isEnabled = _isCurrent;
    }

    private String _key;
    private String _name;
    private boolean _isEnabled;

}
