package com.fenleza.ui.personal.logic;

public class HandRecord {
    // hand type the seat last passed on; -1 when it has played since
    private int passedType = -1;

    public int getPassedType() {
        return passedType;
    }

    public void setPassedType(int passedType) {
        this.passedType = passedType;
    }
}
