/*
 * Copies a Click-TT person record onto a local Player, field by field. Text fields pass through
 * emptyToNull, so blank values are stored as null. Birth year, club number, TTR and TTR match
 * count are copied unchanged.
 */
package com.eltevik.autoursys.peripherals.clicktt;

import com.eltevik.autoursys.network.protocoll.HostCallOnly;
import com.eltevik.autoursys.peripherals.clicktt.xml.CTTPerson;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.player.Sex;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@HostCallOnly
public class ClickTTService
{
    private static final Logger log = LoggerFactory.getLogger(ClickTTService.class);


    /**
     * Returns null for null or whitespace-only input, so "  " becomes null; any other string is
     * returned unchanged.
     */
    private static String emptyToNull(final String value)
    {
        if (value == null || value.isBlank())
        {
            return null;
        }
        else
        {
            return value;
        }
    }

    /**
     * Importiert das Daten eines CTT Spieler in unserem Format
     *
     * @param player die Daten in der AUTouRsys Ansicht
     * @param cttPerson die Daten aus der Click-TT Ansicht
     */
    public void importPerson(final Player player, final CTTPerson cttPerson)
    {
        player.setBirthyear(cttPerson.getBirthyear());
        player.setClubFederationName(emptyToNull(cttPerson.getClubFederationNickname()));
        player.setClub(emptyToNull(cttPerson.getClubName()));
        player.setClubNr(cttPerson.getClubNr());
        player.setFirstname(emptyToNull(cttPerson.getFirstname()));
        player.setClickTTid(emptyToNull(cttPerson.getInternalNr()));
        player.setLastname(emptyToNull(cttPerson.getLastname()));
        player.setLicenceNr(emptyToNull(cttPerson.getLicenceNr()));
        player.setNationality(emptyToNull(cttPerson.getNationality()));
        player.setRegion(emptyToNull(cttPerson.getRegion()));
        // A missing sex leaves the player's current value in place. Otherwise the number is used
        // as an ordinal of Sex, so 0 selects its first constant and a value past the last constant
        // throws.
        if (cttPerson.getSex() != null)
        {
            player.setSex(Sex.values()[cttPerson.getSex().intValue()]);
        }
        player.setSubRegion(emptyToNull(cttPerson.getSubRegion()));
        player.setQttr(cttPerson.getTtr());
        player.setTtrMatchCount(cttPerson.getTtrMatchCount());
    }
}
