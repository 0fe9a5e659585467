/*
 * Pairs a local Entry with the CTTPlayer assigned to it, held in an observable property so views
 * can react to the assignment. Name and name property are delegated to the entry, so the wrapper
 * shows and follows the entry's name.
 */
package com.eltevik.autoursys.peripherals.clicktt;

import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.objects.Named;
import com.eltevik.autoursys.peripherals.clicktt.xml.CTTPlayer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleObjectProperty;

import lombok.Data;

@Data
public class MissingEntry implements Named
{
    private Entry entry;

    /**
     * Starts unset; null means no Click-TT player has been assigned yet.
     */
    private final ObjectProperty<CTTPlayer> assingedCttPlayer = new SimpleObjectProperty<>();


    public MissingEntry(final Entry entry)
    {
        this.entry = entry;
    }


    public ObjectProperty<CTTPlayer> assingedCttPlayerProperty()
    {
        return assingedCttPlayer;
    }


    public CTTPlayer getAssingedCttPlayer()
    {
        return assingedCttPlayer.get();
    }


    public void setAssingedCttPlayer(final CTTPlayer assingedCttPlayer)
    {
        this.assingedCttPlayer.set(assingedCttPlayer);
    }


    @Override
    public String getName()
    {
        return entry.getName();
    }


    @Override
    public ReadOnlyStringProperty nameProperty()
    {
        return entry.nameProperty();
    }
}
