/*
 * Picture uses the 1:1 aspect and 800x800 output here as crop defaults when options leave them
 * out.
 */
package me.valvanix.framework;

/**
 * 图片尺寸
 */
public interface PictureSize {
    
    
    int S_OUTPUTX = 800;
    
    int S_OUTPUTY = 800; 
    
    int S_ASPECTX = 1;
    
    int S_ASPECTY = 1;
    
    int S_ROTATE_WIDTH = 512;
    
    int S_ROTATE_HEIGHT = 512;
    
    int S_CARD_WIDTH = 1024;
    
    int S_CARD_HEIGHT = 1024;
    
    int S_MESSAGE_WIDTH = 800;
    
    int S_MESSAGE_HEIGHT = 600;
    
    
}
