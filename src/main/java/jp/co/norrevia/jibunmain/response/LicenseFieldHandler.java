/*
 * Copies recognized license fields into the PersonRecord attached to the current Person in
 * AppState. handle takes one field map with "fieldName" and "result" entries, sends six known
 * names to setters and ignores the rest. LicenseCode goes to setLicenseNumber, Issue to
 * setDeliveryDate and Limitation to setExpiryDate.
 */
package jp.co.norrevia.jibunmain.response;

import java.util.HashMap;

import jp.co.norrevia.jibunmain.model.Person;
import jp.co.norrevia.jibunmain.model.PersonRecord;
import jp.co.norrevia.jibunmain.session.AppState;

public class LicenseFieldHandler extends XmlResponseRequest
{
    /**
     * Returns null when there is no current Person, which makes handle fail; a source of another
     * type, or null, is replaced by a new PersonRecord.
     */
    private PersonRecord getLicenseInfo() {
        Person person = AppState.getViewStateB();
        if (person == null) {
            return null;
        }
        
        if (!(person.getSource() instanceof PersonRecord)) {
            PersonRecord record = new PersonRecord();
            person.setSource(record);
            return record;
        }
        
        return (PersonRecord) person.getSource();
    }

    @Override
    protected boolean handle(HashMap<String, String> fields) {
    	PersonRecord record = getLicenseInfo();
        if (record == null) {
            return false;
        }
        
        String fieldName = fields.get("fieldName");
        int matchedIndex = -1;
        // A null fieldName throws NullPointerException from this string switch; an unknown name
        // sets nothing and handle still returns true.
        switch(fieldName) {
			case "Name":
				matchedIndex = 0;
				break;
			case "Address":
				matchedIndex = 1;
				break;
			case "BirthDate":
				matchedIndex = 2;
				break;
			case "LicenseCode":
				matchedIndex = 3;
				break;
			case "Issue":
				matchedIndex = 4;
				break;
			case "Limitation":
				matchedIndex = 5;
				break;
        }
        
        switch(matchedIndex) {
			case 0:
				record.setName(fields.get("result"));
				break;
			case 1:
				record.setAddress(fields.get("result"));
				break;
			case 2:
				record.setBirthDate(fields.get("result"));
				break;
			case 3:
				record.setLicenseNumber(fields.get("result"));
				break;
			case 4:
				record.setDeliveryDate(fields.get("result"));
				break;
			case 5:
				record.setExpiryDate(fields.get("result"));
				break;
        }
        
        return true;
    }
}
