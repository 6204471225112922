package com.melvevia.lasipay.Shopping.Interfaces;

// A tapped item of a shopping list (a category, sub-category, product or variant option; null = "all")
public interface ClickView {
    void onClick(Object object);
}
