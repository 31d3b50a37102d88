package me.valvanix.framework;

/**
 * 获取图片的接口常量
 */
public interface PictureInterface {
    
    /**     
     * Picture activity 在 onResult 返回的 result Intent 键名<br>
     * 返回 获得图片的类型 <br>
     * Value类型 String <br>
     * 使用 Intent.putExtra(“DATA_OUT_TYPE”, String data_type);<br>
     * data_type : <br>
     * DATA_OUT_FILE,获取的图片 是 File <br>
     * DATA_OUT_BITMAP， 获取的图片 是 Bitmap <br>
     * DATA_OUT_URI， 获取的图片 是 Uri <br>
     */
    String DATA_OUT_TYPE = "data_out_type";
    
    /**     
     * Picture activity 在 onResult 返回的 result Intent 键名<br>
     * 返回 获得图片的实体文件 <br>
     * value类型 根据 DATA_OUT_TYPE 指定 <br>
     * 使用 Intent.putExtra(“DATA_OUT”, data);<br>
     *      data : <br>
     *      DATA_OUT_FILE,获取的图片 是 File <br>
     *      DATA_OUT_BITMAP， 获取的图片 是 Bitmap <br>
     *      DATA_OUT_URI， 获取的图片 是 Uri <br>
     */
    String DATA_OUT = "data_out";
    
    /**     
     * Picture activity 在 onResult 返回的 result Intent DATA_OUT_TYPE值<br>
     * 获取到的图片文件 实现类型为 File
     */
    String DATA_OUT_FILE = "data_out_file";
    
    /**     
     * Picture activity 在 onResult 返回的 result Intent DATA_OUT_TYPE值<br>
     * 获取到的图片文件 实现类型为 Bitmap
     */
    String DATA_OUT_BITMAP = "data_out_bitmap";
    /**     
     * Picture activity 在 onResult 返回的 result Intent DATA_OUT_TYPE值<br>
     * 获取到的图片文件 实现类型为 Uri
     */
    String DATA_OUT_URI = "data_out_uri";
    
    
    /**     
     * 获取图片后是否自动旋转的参数键名
     */
    String PARAM_AUTO_ROTATE = "auto_rotate";
    
    
    /**
     * 使用 Intent.putExtra(“DATA_OPTIONS”, int[] options);<br>
     * 必须按此顺序使用<br>
     * 对象类型 int[] options<br>
     * options[0] 请求码，自定义<br>
     * options[1] 获取图片的方式（相机、相册） PictureGetMode中的常量<br>
     * options[2] 裁切方式 PictureCorpMode中的常量<br>
     */
    String DATA_OPTIONS = "data_options";
    
}
