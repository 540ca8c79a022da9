/*
 * Maps each operation's wire name to an enum constant with a numeric id, and turns incoming names
 * back into constants, falling back to OperationUnknown.
 */
package com.zenlabex.android.nc7000_3a_fs.uaf.msg;

public enum Operation
{
	OperationReg("Reg", 0),
	OperationAuth("Auth", 1),
	OperationDereg("Dereg", 2),
	OperationUnknown("", -1);

    private Operation(String s, int i)
    {
        name = s;
        id = i;
    }

    public final String name;
    public final int id;

    /**
     * Does a linear, case-sensitive scan of values() comparing name, for example "Auth" gives
     * OperationAuth and "auth" gives OperationUnknown. Null or any unmatched string also gives
     * OperationUnknown.
     */
    public static Operation getOperation(String s)
    {
        Operation operation = OperationUnknown;
        if(s == null)
            return operation;
        Operation aoperation[] = values();
        int i = aoperation.length;
        for(int j = 0; j < i; j++)
        {
            Operation operation1 = aoperation[j];
            if(operation1.name.equals(s))
            {
                operation = operation1;
                break;
            }
        }

        return operation;
    }
}
