/*
 * Holds the verification_status value of a game-switch response behind a plain getter and setter.
 */
package com.example.universalsdk.init.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

public class GameSwitchMapper extends BaseMapper{
        /**
        * 1-验证实名
        */
    public int verification_status;

    public int getVerification_status() {
        return verification_status;
    }

    public void setVerification_status(int verification_status) {
        this.verification_status = verification_status;
    }
}
