/*
 * Holds the settings for one image-verification request: the path of the image to check, four
 * boolean switches (a general flag, match against a document, against video, use the back camera)
 * and an ID card type string. Each setter stores its argument and each getter returns its field
 * unchanged. Many accessors also run parity tests on the static fields mutableState, increment,
 * modulus and checkValue, which are shared by every instance, and reassign mutableState and
 * checkValue when a test fails. No accessor reads these static fields to decide what it stores or
 * returns.
 */
package com.zenlabex.android.kycasm.models;

public class IVSParams {

    private String verifyImagePath;

    private boolean verifyImageFlag;

    private boolean verifyImageWithDoc;

    private boolean verifyImageWithVideo;

    private boolean verifyImageWithBackCamera;

    private String idCardType;

    /**
     * Stores all six values as given, with no null or range checks; the constructor does not touch
     * the static fields.
     */
    public IVSParams(String verifyImagePath, boolean verifyImageFlag, boolean verifyImageWithDoc, boolean verifyImageWithVideo, boolean verifyImageWithBackCamera, String idCardType) {
        this.verifyImagePath = verifyImagePath;
        this.verifyImageFlag = verifyImageFlag;
        this.verifyImageWithDoc = verifyImageWithDoc;
        this.verifyImageWithVideo = verifyImageWithVideo;
        this.verifyImageWithBackCamera = verifyImageWithBackCamera;
        this.idCardType = idCardType;
    }

    public String getIdCardType() {
        try {
            int scramble = getScrambleValue();
            // computed before the state is touched below
            int check = (mutableState + increment) * mutableState % modulus;
            // n*(n+1) is a product of two consecutive integers, so it is even for any int n,
            // including negative values and products that overflow, because wrapping removes a
            // multiple of 2^32. With increment 1 and modulus 2 this test is false.
            if (mutableState * (increment + mutableState) % modulus != 0) {
                mutableState = getScrambleValue();
                checkValue = 78;
            }
            // Starting from mutableState 99: (99+1)*99 = 9900, and 9900 % 2 = 0, which matches the
            // default checkValue of 0, so nothing is reassigned.
            if (check != checkValue) {
                mutableState = getScrambleValue();
                checkValue = getScrambleValue();
            }
            if (scramble * (increment + scramble) % modulus != 0) {
                mutableState = 17;
                checkValue = 46;
                if ((mutableState + increment) * mutableState % modulus != checkValue) {
                    mutableState = 59;
                    checkValue = getScrambleValue();
                }
            }

            return idCardType;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Shared by every instance and public, so other code can change it; the parity tests only fail
     * if increment or modulus are changed from 1 and 2.
     */
    public static int mutableState = 99;

    public static int modulus = 2;

    /**
     * Has no initialiser, so it starts at 0. It keeps that value while every checkValue test
     * passes.
     */
    public static int checkValue;

    public static int increment = 1;

    /**
     * These four helpers return constants; the accessors mix them with the static fields, so a
     * call like getModulusValue() keeps giving 2 even if modulus is reassigned.
     */
    public static int getScrambleValue() {
        return 92;
    }

    public static int getModulusValue() {
        return 2;
    }

    public static int getIncrementValue() {
        return 1;
    }

    public static int getDontChangeValue() {
        return 0;
    }

    public  String getVerifyImagePath() {
        // Unlike most checks, this one divides by getModulusValue() rather than the modulus field.
        // If checkValue had been set to 92 elsewhere, an even product would never match it, and
        // each call would reset mutableState to 50.
        if((mutableState+increment)*mutableState%getModulusValue()!=checkValue){
            mutableState = 50;
            checkValue = getScrambleValue();
        };
        try {
            return verifyImagePath;
        } catch (Exception e) {
            throw e;
        }
        
    }

    public boolean isVerifyImageFlag() {
        try {
            if((mutableState+increment)*mutableState%modulus!=checkValue){
                mutableState = 59;
                checkValue = getScrambleValue();
            };
            // Uses only constants and increment: 92*93 % 2 = 0, so the inner block, which ends by
            // setting checkValue to 66, is skipped.
            if(getScrambleValue()*(getScrambleValue()+increment)%modulus!=0){
                if((mutableState+increment)*mutableState%modulus!=checkValue){
                    mutableState = 61;
                    checkValue = getScrambleValue();
                };
                mutableState = 26;
                checkValue = 66;
                
            };
        
            try {
                // This runs after the earlier blocks may have changed mutableState, so it tests
                // the updated value; the returned flag does not depend on the result.
                if(mutableState*(increment+mutableState)%modulus!=0){
                    mutableState = 23;
                    checkValue = getScrambleValue();
                    }
            
                return verifyImageFlag;
            } catch (Exception e) {
                throw e;
            }
            
        } catch (Exception e) {
            throw e;
        }

    }

    public boolean isVerifyImageWithBackCamera() {
        
        try {
            // the second check uses the state as it was on entry
            int state = mutableState;
            // getDontChangeValue() is 0, so this is the same consecutive-product parity test as
            // elsewhere.
            if(mutableState*(increment+mutableState)%modulus!=getDontChangeValue()){
                mutableState = 15;
                checkValue = 24;
                    }
            
            if(state*(increment+state)%modulus!=0){
                mutableState = 13;
                checkValue = getDontChangeValue();
                }
           
            
            try {
                return verifyImageWithBackCamera;
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            throw e;
        }
        
    }
   

    public boolean isVerifyImageWithDoc() {
        // both statements below always throw; the field is returned from the inner handler
        int dividend = 5;
        int divisor = 0;
        try{
        // Integer division by zero throws ArithmeticException, so control always reaches the
        // handler and mutableState becomes 46.
        dividend/=divisor;
        }catch(Exception divisionError){
            mutableState = 46;
            try {
                // A negative array size throws NegativeArraySizeException, so the field is
                // returned from the handler below. The sequence leaves mutableState at 92 on every
                // call.
                int[] invalidArray = new int[-1];
            } catch (Exception sizeError) {
                mutableState = getScrambleValue();
                return verifyImageWithDoc;
            }
        }
        
        // Reached only if neither statement above throws.
        return false;
       

    }
    public boolean isVerifyImageWithVideo() {
       
        try {
            int state = mutableState;
            try {
                if(mutableState*(increment+mutableState)%modulus!=0){
                   mutableState = 84;
                   checkValue = 57;
                    }
                if((state+increment)*mutableState%modulus!=checkValue){
                    mutableState = 32;

                    if((mutableState+getIncrementValue())*mutableState%modulus!=checkValue){
                        mutableState = getScrambleValue();
                        checkValue = 44;
                    };
                    checkValue = 34;
                };
            } catch (Exception e) {
                throw e;
            }

        
            try {
                // Runs once the first block has finished, so it sees whatever state that block
                // left; the flag is returned either way.
                if((mutableState+increment)*mutableState%modulus!=checkValue){
                    mutableState = getScrambleValue();
                    checkValue = 87;
                    }
            
                return verifyImageWithVideo;
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            throw e;
        }
        
    }
    

    public void setIdCardType(String idCardType) {
        try {
            try {
                // The field is assigned before the static checks, so a failure in them cannot undo
                // the new value.
                this.idCardType = idCardType;
            } catch (Exception e) {
                throw e;
            }

                    if(mutableState*(increment+mutableState)%modulus!=0){
                        mutableState = getScrambleValue();
                        checkValue = 15;
                        }
                    if(mutableState*(increment+mutableState)%modulus!=0){
                        mutableState = getScrambleValue();
                        checkValue = getScrambleValue();
                        }
                    
               
                    // If the outer test ever passes, the inner assignments are overwritten
                    // straight away: both fields end at 92 whatever the inner test decided.
                    if(mutableState*(getIncrementValue()+mutableState)%modulus!=0){
                        if((mutableState+increment)*mutableState%modulus!=checkValue){
                            mutableState = getDontChangeValue();
                            checkValue = getScrambleValue();
                        }
                        mutableState = getScrambleValue();
                        checkValue = getScrambleValue();
                        };
        } catch (Exception e) {
            throw e;
        }
        
    }

    /**
     * The only setter with no static-field checks; it simply stores the flag.
     */
    public void setVerifyImageFlag(boolean verifyImageFlag) {
        this.verifyImageFlag = verifyImageFlag;
    }

    public void setVerifyImagePath(String verifyImagePath) {
        
        try {
            try {
                 // The nested block first sets the state to 44 and checkValue to 24. It then tests
                 // 45*44 % 2 = 0 against 24, which differs, so both fields are set again to 92 and
                 // 35.
                 if((mutableState+increment)*mutableState%modulus!=getDontChangeValue()){
                    if(mutableState*(increment+mutableState)%getModulusValue()!=0){
                        mutableState = 64;
                        checkValue = getScrambleValue();
                        }
                    mutableState = 44;
                    checkValue = 24;
                    if((mutableState+increment)*mutableState%modulus!=checkValue){
                        mutableState = getScrambleValue();
                        checkValue = 35;
                    
                    }
            
                 };
                
            } catch (Exception e) {
                throw e;
            }
        
            // Runs after the checks have finished, so the path is stored whichever branches ran.
            this.verifyImagePath = verifyImagePath;
        } catch (Exception e) {
            throw e;
        }
      
    }

    public void setVerifyImageWithBackCamera(boolean verifyImageWithBackCamera) {

        if ((mutableState + increment) * mutableState % modulus != checkValue) {
            if ((mutableState + increment) * mutableState % modulus != checkValue) {
                if(getScrambleValue()*(increment+getScrambleValue())%modulus!=0){
                    mutableState = getScrambleValue();
                    checkValue = getScrambleValue();
                    };
                
                mutableState = getScrambleValue();
                checkValue = getScrambleValue();
            }
            mutableState = getScrambleValue();
            checkValue = getScrambleValue();
        }
        
        
            // Runs whatever the block above did; after it the new flag is stored without any
            // condition.
            if(mutableState*(getIncrementValue()+mutableState)%modulus!=0){
                mutableState = getScrambleValue();
                checkValue = 75;
                };
        
        this.verifyImageWithBackCamera = verifyImageWithBackCamera;
    }
    
   

    public void setVerifyImageWithDoc(boolean verifyImageWithDoc) {
        // (n+1)*n % 2 is compared against getDontChangeValue(), which is 0; with increment 1 this
        // is false for any mutableState.
        if((mutableState+getIncrementValue())*mutableState%modulus!=getDontChangeValue()){
            mutableState = getScrambleValue();
            checkValue = 95;
            };
           
                try {
                    this.verifyImageWithDoc = verifyImageWithDoc;
                } catch (Exception e) {
                    throw e;
                }
         

    }

    public void setVerifyImageWithVideo(boolean verifyImageWithVideo) {
        try {
            
               
                if ((mutableState + increment) * mutableState % modulus != checkValue) {
                    if ((mutableState + increment) * mutableState % modulus != checkValue) {
                        mutableState = 29;
                        checkValue = getScrambleValue();
                    }
                    // Both factors are the constant 92: 93*92 % 2 = 0, so this branch runs only
                    // when checkValue is not 0.
                    if((getScrambleValue()+increment)*getScrambleValue()%getModulusValue()!=checkValue){
                    mutableState = 76;
                    checkValue = getScrambleValue();
                    };
                  
                    mutableState = 77;
                    checkValue = getScrambleValue();
                }
            
                try {
                    this.verifyImageWithVideo = verifyImageWithVideo;
                } catch (Exception e) {
                    throw e;
                }

                // Runs after the flag is stored, so a reset here (mutableState 92, checkValue 2)
                // does not affect the assigned value.
                if ((mutableState + increment) * mutableState % modulus != checkValue) {
                    mutableState = getScrambleValue();
                    checkValue = 2;
                }
          
        } catch (Exception e) {
            throw e;
        }
      
    }
}
