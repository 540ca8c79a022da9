package com.zenlabex.android.nc7000_3a_fs.common;

/**
 * ASMに送信するリクエストタイプを定義
 */
public enum ASMRequestType {
    /**
     * Each constant name must match exactly the action string given to ASMGetRequest, because
     * lookup goes through valueOf and is case sensitive.
     */
    GetInfo(0),                 // Get ASM Infomation
    Register(1),                // Registration
    Authenticate(2),            // Authentication
    Deregister(3),              // Deregister
    GetRegistrations(4),        // Get Registration List
    OpenSettings(5),            // Open ASM Setting screen
    /**
     * Sentinel for any unmatched action. Its id 99 lies outside the 0 to 5 range used by real
     * requests.
     */
    NotFound(99);

    private final int id;
    ASMRequestType(int id) { this.id = id; }

    /**
     * ASMActionを受け取って、対応するASMRequestを返す
     * Requestに対応するものがない場合はNotFoundを返す
     * @param action ASMActionHandler側で設定されるasmAction
     * @return ASMRequest
     */
    public static ASMRequestType ASMGetRequest(String action){
        // A null action returns NotFound, because valueOf would throw NullPointerException rather
        // than IllegalArgumentException.
        if(action == null)
        {
            return NotFound;
        }
        try
        {
            return ASMRequestType.valueOf(action);
        }
        catch (IllegalArgumentException e)
        {
            return NotFound;
        }
    }

}
