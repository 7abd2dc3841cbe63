package com.fentadex.nutrifi.vo;

public class FoodVO {
}
