/*
 * Copies recognized basic-information fields into the PersonInfo attached to the current Person in
 * AppState. handle reads the "fieldName" and "result" entries of one field map. It sends Name,
 * Address, BirthDate and Gender to the matching setter and ignores other names.
 */
package jp.co.norrevia.jibunmain.response;

import java.util.HashMap;

import jp.co.norrevia.jibunmain.model.Person;
import jp.co.norrevia.jibunmain.model.PersonInfo;
import jp.co.norrevia.jibunmain.session.AppState;

public class BasicInfoFieldHandler extends XmlResponseRequest
{
    /**
     * Returns null when no Person is set, which makes handle fail; a source that is not a
     * PersonInfo, including null, is replaced by a new empty PersonInfo.
     */
    private PersonInfo getBasicInfo() {
        Person person = AppState.getViewStateB();
        if (person == null) {
            return null;
        }
        
        if (!(person.getSource() instanceof PersonInfo)) {
            PersonInfo info = new PersonInfo();
            person.setSource(info);
            return info;
        }
        
        return (PersonInfo) person.getSource();
    }

    @Override
    protected boolean handle(HashMap<String, String> fields) {
        PersonInfo info = getBasicInfo();
        if (info == null) {
            return false;
        }
        
        String fieldName = fields.get("fieldName");
        int matchedIndex = -1;
        // A null fieldName throws NullPointerException from this string switch; an unknown name
        // leaves matchedIndex at -1, so no setter runs and handle still returns true.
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
			case "Gender":
				matchedIndex = 3;
				break;
        }
        
        switch(matchedIndex) {
			case 0:
				info.setName(fields.get("result"));
				break;
			case 1:
				info.setAddress(fields.get("result"));
				break;
			case 2:
                info.setBirthDate(fields.get("result"));
				break;
			case 3:
                info.setGender(fields.get("result"));
				break;
        }
        
        return true;
    }
}
